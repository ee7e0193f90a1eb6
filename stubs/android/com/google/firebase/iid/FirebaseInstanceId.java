/*
 * Stand-in for Firebase Instance ID (a Google push service that can't be reached here).
 * Only the members the app calls. With no push service there is no device token: the task fails,
 * so success listeners are never called and the app goes on without a token, as it allows.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        // Gives one shared instance with no FirebaseApp needed; the real getInstance throws
        // IllegalStateException when the default FirebaseApp is not initialised.
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forException(new IOException("No push service on this host"));
    }
}
