/*
 * Shared widget provider logic. On update, each widget's stored config is looked up by id, and if
 * it names a system, a WidgetJob for that system is queued in the background. On delete, each
 * widget's stored config is removed, and options changes are only logged.
 */
package au.id.mcdonalds.ixlavia.widget;

import app.energy.AppDatabase;
import app.energy.WidgetConfig;
import app.model.Token;
import app.widget.WidgetJob;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import au.id.mcdonalds.ixlavia.ApplicationContext;

abstract class ProviderBase extends AppWidgetProvider {
    /**
     * Subclasses overwrite this in onReceive to tag their log lines.
     */
    String logTag = "widget.ProviderBase";

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Log.i(logTag,"onAppWidgetOptionsChanged: newOptions = " + newOptions.toString());
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // When instances of the widget are deleted, remove their stored configuration

        if (appWidgetIds.length > 0) {
            ApplicationContext appContext = (ApplicationContext)context.getApplicationContext();
            // An AppDatabase is built before the widget cache is used; the object itself is not
            // kept.
            new AppDatabase(appContext);

            for (int appWidgetId : appWidgetIds) {
                // Each id is looked up by its decimal text, the same key written during
                // configuration, and that config is deleted.
                appContext.getWidgetCache().getOrCreateByKey(String.valueOf(appWidgetId)).delete();
            }
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ApplicationContext appContext = (ApplicationContext)context.getApplicationContext();
        new AppDatabase(appContext);
        for (int appWidgetId: appWidgetIds) {
            WidgetConfig widgetConfig = appContext.getWidgetCache().getOrCreateByKey(String.valueOf(appWidgetId));
            // Widgets whose config has no system id are skipped, so no job is queued for them.
            if (widgetConfig.getSystemId() != null) {
                Token token = new Token(widgetConfig.getSystemId());
                appContext.getRequestQueue().addJobInBackground(new WidgetJob(token));
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

}
