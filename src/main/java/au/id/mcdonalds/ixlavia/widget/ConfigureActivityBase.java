/*
 * First configuration step for a home-screen widget: it lists the stored systems. Tapping one
 * records that system, plus the subclass's size, type and mode, in the widget's config. It then
 * opens WidgetEditConfig_Activity for the detailed settings and returns RESULT_OK with the widget
 * id. Subclasses assign widgetSize, widgetType and widgetMode before calling onCreate, so those
 * values are in place when a system is picked.
 */
package au.id.mcdonalds.ixlavia.widget;

import app.energy.AppDatabase;
import app.energy.DBSystem;
import app.energy.WidgetConfig;
import au.id.mcdonalds.ixlavia.SystemListAdapter;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.R;

import java.util.List;

public abstract class ConfigureActivityBase extends ListActivity {

    /**
     * Stays 0 when the intent has no extras, and becomes INVALID_APPWIDGET_ID when the extras lack
     * a widget id.
     */
    private int widgetId;
    private ApplicationContext app;
    private List systems;
    private DBSystem selectedSystem;
    private AppDatabase db;

    /**
     * Defaults used unless a subclass overrides them before super.onCreate.
     */
    String widgetSize = "1x1";
    int widgetType = 1;
    int widgetMode = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // The result is cancelled up front, so leaving without picking a system reports the widget
        // as not configured.
        setResult(RESULT_CANCELED);

        app = (ApplicationContext)getApplicationContext();

        db = new AppDatabase(app);

        setContentView(R.layout.systems);

        // A read failure is shown as a toast with the exception text instead of ending the
        // activity.
        try {
            systems = db.listSystems();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.toString(),
                    Toast.LENGTH_LONG).show();
        }
        SystemListAdapter mSystemAdapter = new SystemListAdapter(this);
        mSystemAdapter.setSystems(systems);
        setListAdapter(mSystemAdapter);

    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
        selectedSystem = (DBSystem) systems.get(position);
        // The config is keyed by the widget id as text, so id 42 uses key "42". The edit screen
        // and the providers look up the same key.
        WidgetConfig widgetConfig = app.getWidgetCache().getOrCreateByKey(String.valueOf(widgetId));
        widgetConfig.setValue("systemId", selectedSystem.getSystemId());
        widgetConfig.setIntegerValue("widgetType", androidx.room.d_2.Z(widgetType));
        widgetConfig.setIntegerValue("widgetMode", androidx.room.d_2.E(widgetMode));
        widgetConfig.setValue("widgetSize", widgetSize);
        widgetConfig.save();
        Bundle bundle = new Bundle();
        bundle.putString("WidgetId", String.valueOf(widgetId));
        Intent intent = new Intent(app, WidgetEditConfig_Activity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

}
