/*
 * A broadcast receiver that accepts any intent delivered to it and takes no action.
 */
package au.id.mcdonalds.ixlavia.billing3.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver
{
	@Override public void onReceive(Context context, Intent intent) {}
}
