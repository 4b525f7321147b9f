/*
 * Receives broadcasts and logs through the application object when the action is BOOT_COMPLETED;
 * any other action is ignored.
 */
package au.id.mcdonalds.ixlavia.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import au.id.mcdonalds.ixlavia.ApplicationContext;

public class UpdateManager extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
        ApplicationContext app = (ApplicationContext) context.getApplicationContext();
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
            app.logInfo("Update Manager", "BOOT_COMPLETED");
    }

}
