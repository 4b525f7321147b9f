/*
 * Reacts to notification broadcasts. It logs the EXTRA_TYPE extra, and when the action is this
 * package's CANCELLED action it asks a NotificationHelper to clear notifications of that type.
 */
package au.id.mcdonalds.ixlavia.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import au.id.mcdonalds.ixlavia.ApplicationContext;

import app.notify.NotificationHelper;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    private ApplicationContext appContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        appContext = (ApplicationContext)context.getApplicationContext();
        // EXTRA_TYPE falls back to 0 when the intent lacks it, so a missing type is both logged
        // and cleared as type 0.
        appContext.logConditional("NotificationReceiver", "onReceive: " + intent.getIntExtra("EXTRA_TYPE", 0), false);
        if (intent.getAction().equals("au.id.mcdonalds.ixlavia.notification.CANCELLED")) {
            // Notification was cancelled; clear it by its type
            NotificationHelper notificationHelper = new NotificationHelper(appContext);
            notificationHelper.clearByType(intent.getIntExtra("EXTRA_TYPE", 0));
        }
    }
}
