/*
 * Widget provider for the 2x1 widget. It sets its log tag, handles APPWIDGET_DELETED itself by
 * passing the one valid widget id to onDeleted, and hands every other broadcast to ProviderBase.
 */
package au.id.mcdonalds.ixlavia.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

/**
 * Implementation of App Widget functionality.
 */
public class Provider21 extends ProviderBase {

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Assigned on each broadcast, so log lines written by ProviderBase carry this provider's
        // name.
        logTag = "widget.Provider21";
        // Deletion is handled here directly; all other actions go to the base provider
        if ((AppWidgetManager.ACTION_APPWIDGET_DELETED).equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            // A deletion intent without a widget id is dropped, so onDeleted never receives
            // INVALID_APPWIDGET_ID.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                this.onDeleted(context, new int[]{appWidgetId});
            }
        }
        else {
            super.onReceive(context, intent);
        }
    }

}
