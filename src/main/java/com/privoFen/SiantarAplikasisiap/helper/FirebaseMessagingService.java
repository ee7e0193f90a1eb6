/*
 * Handles incoming push data messages; only messages carrying both room_code and action are acted
 * on, and any other message is only logged by its keys. For a call message it always broadcasts
 * the room code and action first. It then either posts an incoming-call notification whose tap
 * opens CallActivity with the caller and receiver details, or removes that notification.
 * getNotificationId gives both steps the same id for one room.
 */
package com.privoFen.SiantarAplikasisiap.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.rtc.CallActivity;

import java.util.Map;

/**
 * Receives the app's push messages. Voice call messages (room_code and action in the data) are
 * passed to an open call screen by broadcast; an incoming call is also shown as a notification
 * that opens the call screen, and is removed again when the caller stops or the call is refused.
 */
public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    private static final String TAG = FirebaseMessagingService.class.getSimpleName();

    private static final String CHANNEL_ID = "siantar_messages";

    private static final String TAG_ROOM_CODE = "room_code",
            TAG_ACTION = "action",
            TAG_ROLE = "role",
            TAG_CALLER_NAME = "caller_name",
            TAG_CALLER_PHOTO = "caller_photo",
            TAG_RECEIVER_NAME = "receiver_name",
            TAG_RECEIVER_PHOTO = "receiver_photo",
            TAG_VIEW_UID = "view_uid";

    /**
     * Notification id used for everything that concerns one key (a call's room code), so the
     * call screen can remove the notification the incoming call put up.
     */
    public static int getNotificationId(String key) {
        // The mask clears the sign bit so ids are never negative; for example, a hash of -5
        // becomes 2147483643, and a null key maps to 0.
        return key == null ? 0 : (key.hashCode() & 0x7fffffff);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (data == null) {
            return;
        }

        // Only the keys of the message are logged, not their values.
        Log.d(TAG, String.format("[%s][%s] %s", "message_received", Utility.TAG_LOG_RESPONSE, data.keySet()));

        String roomCode = data.get(TAG_ROOM_CODE);
        String action = data.get(TAG_ACTION);

        if (roomCode != null && action != null) {
            onCallMessage(data, roomCode, action);
        }
    }

    private void onCallMessage(Map<String, String> data, String roomCode, String action) {
        // The call screen registers its receiver as not exported, so the broadcast stays inside
        // the app.
        Intent broadcast = new Intent(Utility.BROADCAST_FILTER_CALL);
        broadcast.setPackage(getPackageName());
        broadcast.putExtra(Utility.EXTRA_ROOM_CODE, roomCode);
        broadcast.putExtra(Utility.EXTRA_ACTION, action);
        sendBroadcast(broadcast);

        // Actions other than incoming, stopped and reject get only the broadcast.
        if (action.equals(Utility.VOICE_ACTION_INCOMING)) {
            Intent intent = new Intent(this, CallActivity.class);
            // Required to start an activity from a service's context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Utility.EXTRA_ACTION, action);
            intent.putExtra(Utility.EXTRA_ROOM_CODE, roomCode);
            intent.putExtra(Utility.EXTRA_ROLE, data.get(TAG_ROLE));
            intent.putExtra(Utility.EXTRA_CALLER_NAME, data.get(TAG_CALLER_NAME));
            intent.putExtra(Utility.EXTRA_CALLER_PHOTO, data.get(TAG_CALLER_PHOTO));
            intent.putExtra(Utility.EXTRA_RECEIVER_NAME, data.get(TAG_RECEIVER_NAME));
            intent.putExtra(Utility.EXTRA_RECEIVER_PHOTO, data.get(TAG_RECEIVER_PHOTO));
            intent.putExtra(Utility.EXTRA_SELECTED_USER_ID, data.get(TAG_VIEW_UID));

            // The caller's name is the title, and the room-based id lets a later stop or reject
            // message for the same room remove this notification.
            showNotification(getNotificationId(roomCode), data.get(TAG_CALLER_NAME), getString(R.string.voice_call_incoming), intent);
        } else if (action.equals(Utility.VOICE_ACTION_STOPPED) || action.equals(Utility.VOICE_ACTION_REJECT)) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(getNotificationId(roomCode));
            }
        }
    }

    private void showNotification(int id, String title, String text, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API level O on, a notification needs a channel; creating a channel that already
            // exists is allowed, so this runs on every call.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.core_message_channel_name), NotificationManager.IMPORTANCE_HIGH));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        // FLAG_UPDATE_CURRENT, together with the room's id as request code, lets a repeated
        // message for the same room replace the extras of the pending intent. FLAG_IMMUTABLE
        // exists from API level M and stops the sender from filling in the intent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        builder.setContentIntent(PendingIntent.getActivity(this, id, intent, flags));

        notificationManager.notify(id, builder.build());
    }
}
