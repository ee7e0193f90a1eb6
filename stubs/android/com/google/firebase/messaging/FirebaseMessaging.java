/*
 * Stand-in for Firebase Cloud Messaging (a Google push service that can't be reached here).
 * Only the members the app calls. There is no push service: a topic subscription is accepted and
 * does nothing.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        // Succeeds at once for any topic; the real call throws IllegalArgumentException for a
        // topic name outside its allowed format.
        return Tasks.forResult(null);
    }
}
