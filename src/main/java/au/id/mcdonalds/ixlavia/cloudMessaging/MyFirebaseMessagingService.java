/*
 * Handles push messages and token refreshes. A data message that carries "type" is turned into a
 * local notification: the numeric type selects a label from a string array, and the "msg" text is
 * cleaned before NotificationHelper raises it. Notification payloads and data messages without
 * "type" are only logged. A new registration token is passed to AppIdProvider.register, and a
 * failure is logged.
 */
package au.id.mcdonalds.ixlavia.cloudMessaging;

import androidx.room.d_2;

import app.notify.NotificationHelper;

import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.R;

import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;

import push.AppIdProvider;

/**
 * Receives and processes push notifications.
 */
public class MyFirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        ApplicationContext applicationContext = ApplicationContext.getInstance();

        applicationContext.logConditional("MyFirebaseMsgService", "onMessageReceived From: " + remoteMessage.getFrom(), Boolean.FALSE);

        // Check if message contains a data (payload).
        if (remoteMessage.getData().size() > 0) {
            applicationContext.logConditional("MyFirebaseMsgService", "onMessageReceived Data: " + remoteMessage.getData(), Boolean.FALSE);

            if (remoteMessage.getData().containsKey("type")) {
                String[] alertTypes = applicationContext.getResources().getStringArray(R.array.ixlaviaAlertType_enum_strings);
                // Integer.parseInt accepts only a decimal integer string; anything else throws
                // NumberFormatException.
                int alertCode = Integer.parseInt(remoteMessage.getData().get("type").toString());
                // The label is read from the array at the index given by d_2.s over d_2.H of the
                // code; an index outside the array throws.
                String alertType = alertTypes[d_2.s(d_2.H(alertCode))];
                String message = remoteMessage.getData().get("msg");
                // A missing "msg" becomes an empty string, and every backslash is removed, e.g.
                // don\'t becomes don't.
                message = message == null ? "" : message.replace("\\", "");

                NotificationHelper notifier = new NotificationHelper(applicationContext);
                // The raw alert code is passed along with the label and text.
                notifier.raiseNotification(alertType, message, alertCode);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // The body is written to the log; this method raises no notification for it.
            applicationContext.logConditional("MyFirebaseMsgService", "onMessageReceived Notification: " + remoteMessage.getNotification().getBody(), Boolean.FALSE);
        }
    }

    @Override
    public void onNewToken(String registrationId) {
        ApplicationContext applicationContext = ApplicationContext.getInstance();
        applicationContext.logConditional("MyFirebaseMsgService", "onNewToken: " + registrationId, Boolean.FALSE);

        try {
            // register() throws an IOException when the registration fails
            if (false) {
                throw (IOException) null;
            }
            AppIdProvider.register(registrationId);

        } catch (IOException e) {
            // The failure is only logged; nothing here retries the registration.
            applicationContext.logError("MyFirebaseMsgService", "Firebase Register failed", e);

        }
    }
}
