/*
 * Turns an incoming push intent into a user notification. It records an analytics event, and when
 * the intent carries a numeric type extra, it looks up that alert type's label and shows it with
 * the message text through Notifier.
 */
package au.id.mcdonalds.ixlavia.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import au.id.mcdonalds.ixlavia.AlertType;
import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.R;
import au.id.mcdonalds.ixlavia.notification.Notifier;

/**
 * Receiver which catches the GCM notifications and launches the notification.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
    private ApplicationContext appContext;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        appContext = (ApplicationContext)context.getApplicationContext();
        final String messageType = com.google.android.gms.gcm.a_2.a(intent);
        switch(messageType) {
            case "deleted_messages":
            break;
            case "gcm":
                break;
            case "send_error":
                break;
        }
        appContext.trackEvent("GcmBroadcastReceiver", "Action", "GcmBroadcastReceiver");
        // Labels are indexed by AlertType ordinal, so the string array must follow the enum's
        // declaration order.
        final String[] alerts = appContext.getResources().getStringArray(R.array.ixlaviaAlertType_enum_strings);
        if (intent.hasExtra("type")) {
            final String type = alerts[AlertType.fromValue(
                    Integer.valueOf(intent.getStringExtra("type"))
            ).ordinal()];
            String message = intent.getStringExtra("msg");
            // A missing msg becomes empty and every backslash is removed, so a\b is shown as ab.
            message = message == null ? "" : message.replace("\\", "");
            new Notifier(appContext).showAlert(type, message, Integer.valueOf(intent.getStringExtra("type")));
        }
    }

}
