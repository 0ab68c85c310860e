package com.ellanex.force4;

import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class NotificationServices extends FirebaseMessagingService {

    public static final int NOTIFICATION_ID = 1;
    private final static boolean DEBUG = false;
    static final String TAG = "---Force4---";
    private NotificationManager notificationMgr;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Data and notification payloads are checked independently, so a message carrying both
        // runs both branches.
        trace(TAG, "A message was received from FCM.");

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {

            trace(TAG, "The message has the following data payload: " + remoteMessage.getData());

            // handleNow does not read the payload; it only traces.
            handleNow();
        }

        // Check if the message contains a notification payload.
        if (remoteMessage.getNotification() != null) {

            trace(TAG, "The message has the following notification payload: " + remoteMessage.getNotification().getBody());

            sendNotification(remoteMessage.getNotification().getBody());

        } else {

            trace(TAG, "The message does not have a notification payload.");
        }
    }

    /**
     * Handles the data payload; only traces its completion.
     */
    private void handleNow() {

        trace(TAG, "Message data handling is completed.");
    }

    /**
     * Opens ShowNotification to display the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {

        // A notification payload without a body arrives here as null and shows nothing.
        if (messageBody == null) {

            // don't display the notification if there is no message

            trace(TAG, "The message in the notification is null no notification will be sent.");
            return;
        }

        Intent msgIntent = new Intent(this, ShowNotification.class);

        // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK, or startActivity
        // throws.
        msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If a ShowNotification already exists in the task, it is brought to the front instead of
        // a new one being created.
        msgIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The key "msg" must match what ShowNotification reads.
        msgIntent.putExtra("msg", messageBody);
        startActivity(msgIntent);
    }

    /**
     * Called when the FCM registration token is generated or updated.
     */
    @Override
    public void onNewToken(String token) {

        trace(TAG, "Function onNewToken has been called.");
        trace(TAG, "The new token is: " + token);

        // The token only goes to sendRegistrationToServer, whose body is empty.
        sendRegistrationToServer(token);
    }

    /**
     * Not used here
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }

    /**
     * @param tag to differentiate the trace
     * @param msg to display
     */
    private static void trace(String tag, String msg) {
    }
}
