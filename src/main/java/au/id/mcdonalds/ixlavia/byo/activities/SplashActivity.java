/*
 * Routes an app start to one of three activities, then finishes itself so it does not stay on the
 * back stack. The system check comes first, so a widget launch with no systems still opens the
 * first-run screen. A widget launch gives the viewer chart arguments spanning the last
 * prefDays_Days days up to now, with no summary period or interval.
 */
package au.id.mcdonalds.ixlavia.byo.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

import org.joda.time.DateTime;

import app.byo.Column;
import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.ChartInterval;
import au.id.mcdonalds.ixlavia.SummaryPeriod;
import au.id.mcdonalds.ixlavia.SystemAddInitial_Activity;
import au.id.mcdonalds.ixlavia.byo.dynamite.ChartFragment;
import au.id.mcdonalds.ixlavia.byo.dynamite.Dynamite_Activity_normal;

/**
 * The launcher. With no systems yet it opens the first-run screen; launched from a widget
 * (arg_column_id) it opens that column in the viewer; otherwise the home screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        Intent intent;
        boolean noSystems;
        // An IOException is logged and treated as "systems exist", so the launch goes on to the
        // viewer or home screen rather than the first-run screen.
        try {
            noSystems = appContext.getRepository().listSystems().isEmpty();
        } catch (IOException e) {
            appContext.logError("SplashActivity", "list systems", e);
            noSystems = false;
        }
        if (noSystems) {
            intent = new Intent(this, SystemAddInitial_Activity.class);
        } else if (getIntent().hasExtra("arg_column_id")) {
            Column column = appContext.getColumnRepository().getOrCreate(getIntent().getLongExtra("arg_column_id", 0));
            // With the default of 60, the chart runs from now minus 60 days to now.
            int defaultDays = appContext.getIntPref("prefDays_Days", 60);
            intent = new Intent(this, Dynamite_Activity_normal.class);
            intent.putExtras(ChartFragment.createArguments(column, new DateTime().minusDays(defaultDays),
                    new DateTime(), null, null, SummaryPeriod.NONE, ChartInterval.NONE, 0));
        } else {
            intent = new Intent(this, Schemes_Activity.class);
        }
        startActivity(intent);
        // Finishing here means Back from the opened screen leaves the app instead of returning to
        // this blank launcher.
        finish();
    }
}
