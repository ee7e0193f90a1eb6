/*
 * Stand-in for Firebase Instance ID's result type (see FirebaseInstanceId). Only the members the app calls.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
