/*
 * Drives the stored-system screens from end to end. Each test first adds system 1001 through the
 * first-run screen against TestSupport.SERVER, then opens the detail, edit, add-output or tariff
 * screens with a "systemId" extra. It checks both what each screen shows and what reaches the
 * database or server. Helpers imported from AddSystemsTest handle launching, searching,
 * context-menu clicks, row scraping and waitFor polling; TestSupport reads single values back.
 * Every test brackets its work with AddSystemsTest.settleWork, and the main looper is idled after
 * UI steps so posted callbacks and dialogs complete before the asserts.
 */
package au.id.mcdonalds.ixlavia;

import static au.id.mcdonalds.ixlavia.AddSystemsTest.contextMenu;
import static au.id.mcdonalds.ixlavia.AddSystemsTest.launch;
import static au.id.mcdonalds.ixlavia.AddSystemsTest.marker;
import static au.id.mcdonalds.ixlavia.AddSystemsTest.search;
import static au.id.mcdonalds.ixlavia.AddSystemsTest.searchScreen;
import static au.id.mcdonalds.ixlavia.AddSystemsTest.shownRows;
import static au.id.mcdonalds.ixlavia.AddSystemsTest.waitFor;
import static au.id.mcdonalds.ixlavia.TestSupport.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import app.energy.DBSystem;
import app.graph2.SiNumberFormat;

/**
 * The stored system screens (detail, edit, add output, tariffs), from the app's start with system 1001 added
 * from the stand-in server through the first-run screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemScreensTest {

    private ApplicationContext app;

    @Before
    public void pointAtServer() throws Exception {
        AddSystemsTest.settleWork();
        // TestSupport.app() rewrites every base-URL preference to TestSupport.SERVER, so every
        // request made by the screens in these tests goes to that server.
        app = TestSupport.app();
    }

    @After
    public void settle() throws Exception {
        AddSystemsTest.settleWork();
    }

    /** First run: adds system 1001 by id and key, as SplashActivity routes a fresh install. */
    private void addSystemAtFirstRun() throws Exception {
        // setup() runs the whole create-start-resume sequence, so the views are ready to be filled
        // right away.
        SystemAddInitial_Activity screen = Robolectric.buildActivity(SystemAddInitial_Activity.class, launch(app)).setup().get();
        screen.systemIdView.setText("1001");
        screen.systemKeyView.setText("k1001secret");
        screen.okButton.performClick();
        // The OK click only starts a background task. waitFor blocks until it ends, and the
        // finished screen shows the system was stored; every later step relies on that row.
        waitFor(screen.backgroundTask);
        assertTrue(screen.isFinishing());
    }

    /** A stored screen opened as the viewer's menu opens it, with the system id. */
    private <T extends Activity> T open(Class<T> screen, String systemId) {
        // The screens read the system from the "systemId" extra, using the public id such as
        // "1001", or "t1" for the team.
        T activity = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("systemId", systemId)).setup().get();
        // Idling runs work posted during setup, such as list loads, before the caller reads any
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Adds team 1 from the search list, as the user does; returns the screen the app opens. */
    private Intent addTeamFromSearch() throws Exception {
        Search_Activity search = searchScreen(app);
        // Searches for "ixlavia", then picks Add from the first result's context menu. The intent
        // the app starts is returned so the caller builds the team screen from exactly that
        // intent.
        search(search, 4, "ixlavia");
        contextMenu(search.getListView(), 0, R.id.systemAdd);
        waitFor(search.backgroundTask);
        return shadowOf(search).getNextStartedActivity();
    }

    private static String lifetimeWh(String systemId) {
        // Computes the expected Generation row from the database itself. It sums energyGenerated
        // over the system's daily rows, joined through the system's row id, formats the sum with
        // SiNumberFormat and appends "Wh". The assertion therefore does not depend on the server's
        // day values.
        return new SiNumberFormat().format((float) TestSupport.scalar(
                "select sum(energyGenerated) from daily d join system s on s._id = d.fk_system_rowid where s.systemId = ?", systemId)) + "Wh";
    }

    @Test
    public void systemAndTeamDetailScreensShowTheStoredValuesAndLifetimeTotals() throws Exception {
        addSystemAtFirstRun();
        // The map-bearing subclass is opened so marker() has a map to read; it is held through its
        // base detail type.
        SystemDetail_Activity system = open(SystemDetail_Activity_withMap.class, "1001");
        Map<String, String> rows = shownRows(system);
        assertEquals("Harbour View", system.getTitle().toString());
        assertEquals("N", rows.get("Orientation:"));
        assertEquals("5200", rows.get("Size watts:"));
        assertEquals("2000 Sydney", rows.get("Location:"));
        assertEquals("Jinko", rows.get("Panel brand:"));
        assertEquals("Fronius", rows.get("Inverter brand:"));
        assertEquals("15-Mar-2018", rows.get("Install date:"));
        assertEquals("0.08", rows.get("Export tariff:"));
        assertEquals("Yes", rows.get("Pv output supporter:"));
        assertEquals("Yes", rows.get("App team member:"));
        assertEquals("28", rows.get("Days:"));
        assertEquals(lifetimeWh("1001"), rows.get("Generation:"));
        Marker marker = marker(system);
        assertEquals("Harbour View", marker.getTitle());
        // LatLng equality compares the exact doubles, so the stored coordinates must come back
        // without any loss.
        assertEquals(new LatLng(-33.8688, 151.2093), marker.getPosition());

        Intent shown = addTeamFromSearch();
        // The screen is built from the started intent, so it sees exactly the extras the search
        // screen chose.
        TeamDetail_Activity team = Robolectric.buildActivity(TeamDetail_Activity.class, shown).setup().get();
        rows = shownRows(team);
        assertEquals("IxlaVia App Users", team.getTitle().toString());
        assertEquals("Community", rows.get("Type:"));
        assertEquals("Everyone using the IxlaVia app", rows.get("Description:"));
        assertEquals("28", rows.get("Days:"));
        // The team's total comes from the same daily table, keyed by its id "t1".
        assertEquals(lifetimeWh("t1"), rows.get("Generation:"));
    }

    @Test
    public void anEditSavedIsReadBackAndShownOnReopeningAndTeamsKeepTheirFieldsDisabled() throws Exception {
        addSystemAtFirstRun();
        SystemEdit_Activity edit = open(SystemEdit_Activity.class, "1001");
        // The time-set spinner fills in the background. Waiting for all 5 entries keeps the later
        // setSelection(2) from landing on a partial list.
        waitFor(() -> edit.timesetSpinner.getCount() == 5);
        assertEquals("k1001secret", edit.systemKeyText.getText().toString());
        edit.customNameText.setText("My roof");
        edit.findViewById(R.id.chkUseMaster).performClick();
        // Ticking "use master" disables the per-system key field; after saving, the stored key
        // becomes an empty string.
        assertFalse(edit.systemKeyText.isEnabled());
        edit.noLiveDataCheck.performClick();
        edit.intraGenCeilingText.setText("4000");
        edit.timesetSpinner.setSelection(2);
        // Idling lets the selection listener fill in the detail text for time set 2. The text is
        // kept so the reopened screen can be compared with it.
        shadowOf(Looper.getMainLooper()).idle();
        String schedule = edit.timesetDetailText.getText().toString();
        assertTrue(schedule.length() > 0);
        select(edit.timezoneSpinner, "Australia/Perth");
        edit.okButton.performClick();
        // Saving runs on retainedTask, and the database is read only after it finishes.
        waitFor(edit.retainedTask);
        assertTrue(edit.isFinishing());

        assertEquals("My roof", column("select customName from system where systemId = '1001'"));
        assertEquals("", column("select key from system where systemId = '1001'"));
        assertEquals("Australia/Perth", column("select timezoneid from system where systemId = '1001'"));
        assertEquals("4000", column("select FIELD_INTR_GEN_CEILING from system where systemId = '1001'"));
        // The noLiveData flag is read back as the string "TRUE", not 1.
        assertEquals("TRUE", column("select noLiveData from system where systemId = '1001'"));

        // A fresh screen loads everything from the database, so each check below proves that one
        // column round-trips through save and load.
        SystemEdit_Activity reopened = open(SystemEdit_Activity.class, "1001");
        waitFor(() -> reopened.timesetSpinner.getCount() == 5);
        assertEquals("My roof", reopened.customNameText.getText().toString());
        assertTrue(((CheckBox) reopened.findViewById(R.id.chkUseMaster)).isChecked());
        assertFalse(reopened.systemKeyText.isEnabled());
        assertTrue(reopened.noLiveDataCheck.isChecked());
        assertEquals("4000", reopened.intraGenCeilingText.getText().toString());
        assertEquals("Australia/Perth", reopened.timezoneSpinner.getSelectedItem().toString());
        assertEquals(2, reopened.timesetSpinner.getSelectedItemPosition());
        assertEquals(schedule, reopened.timesetDetailText.getText().toString());
        // Once a custom name is set, the detail title shows it in place of the system's name.
        assertEquals("My roof", open(SystemDetail_Activity.class, "1001").getTitle().toString());

        addTeamFromSearch();
        // The team is edited through the same screen under its id "t1". Fields that apply only to
        // systems must be disabled, while the custom name stays editable.
        SystemEdit_Activity team = open(SystemEdit_Activity.class, "t1");
        assertEquals("Edit Team", team.getTitle().toString());
        assertFalse(team.systemKeyText.isEnabled());
        assertFalse(team.findViewById(R.id.chkUseMaster).isEnabled());
        assertFalse(team.teamMemberCheck.isEnabled());
        assertFalse(team.noConsumptionDataCheck.isEnabled());
        assertTrue(team.customNameText.isEnabled());
    }

    /** Clicks the date button and sets the date in the picker it opens (month from 0). */
    private static void pickDate(android.view.View button, int year, int month, int day) {
        button.performClick();
        // The click shows the picker, which getLatestDialog returns. The month is 0-based, as
        // DatePickerDialog expects, so 6 means July.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // The positive button hands the date to the screen's listener, and idling lets the screen
        // update before the caller asserts.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String serverOutput(String date) throws Exception {
        // Asks the server's getoutput.jsp for exactly one day, with df and dt both set to the
        // date, using system 1001's key.
        String url = TestSupport.SERVER + "/service/r2/getoutput.jsp?key=k1001secret&sid=1001&df=" + date + "&dt=" + date;
        try (InputStream in = new URL(url).openStream()) {
            // Only the first line of the reply is returned; the caller splits it on commas.
            return new BufferedReader(new InputStreamReader(in)).readLine();
        }
    }

    private static void select(Spinner spinner, String value) {
        // Matches items by their toString. If no item matches, it throws an AssertionError
        // carrying the value, so a missing option fails the test with its name.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(value)) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError(value);
    }

    @Test
    public void anOutputAddedGoesToTheServerAndComesBackInTheNextDailyFetch() throws Exception {
        addSystemAtFirstRun();
        LocalDate day = LocalDate.now().minusDays(1);
        SystemAddOutput_Activity screen = open(SystemAddOutput_Activity.class, "1001");
        // Joda months run from 1 to 12 and the picker's from 0 to 11, hence the minus one.
        pickDate(screen.findViewById(R.id.bOutputDate), day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
        // selectedDate must equal midnight of that day, as LocalDate.toDate gives it.
        assertEquals(day.toDate(), screen.selectedDate);
        screen.energyGenerationInput.setText("12345");
        screen.energyExportedInput.setText("2345");
        screen.peakPowerInput.setText("4321");
        select(screen.peakTimeSpinner, "12:30");
        select(screen.conditionSpinner, "Cloudy");
        screen.temperatureFromInput.setText("11.5");
        screen.remarksInput.setText("hand entered");
        screen.okButton.performClick();
        waitFor(screen.backgroundTask);
        // The toast echoes the server's reply to the add.
        assertEquals("OK 200: Added Output", ShadowToast.getTextOfLatestToast());

        String date = day.toString("yyyyMMdd");
        // The indexes follow the server's comma-separated layout: 1 generated, 3 exported, 5 peak
        // power, 6 peak time, 7 condition and 8 temperature.
        String[] stored = serverOutput(date).split(",");
        assertEquals("12345", stored[1]);
        assertEquals("2345", stored[3]);
        assertEquals("4321", stored[5]);
        assertEquals("12:30", stored[6]);
        assertEquals("Cloudy", stored[7]);
        assertEquals("11.5", stored[8]);

        // The viewer's refresh: the system's scheme schedules its update work.
        DBSystem system = app.getStatsCache().getOrCreateByName("1001");
        system.getScheme().scheduleUpdates(new Date(), true, true, 20);
        // The work's tag carries the scheme's id and is used to find the scheduled work below.
        String tag = "SystemUpdateWorker_forScheme_" + system.getScheme().getId();
        // Polls until exactly one work item carries the tag and has reached a finished state. The
        // future's checked exceptions become AssertionErrors because the lambda cannot throw them.
        waitFor(() -> {
            try {
                List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(tag).get();
                return work.size() == 1 && work.get(0).getState().isFinished();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The daily fetch has to have stored the hand-entered values for that date. That proves
        // the round trip from the screen to the server and back into the local table.
        assertEquals("12345", column("select energyGenerated from daily d join system s on s._id = d.fk_system_rowid"
                + " where s.systemId = '1001' and d.date = ?", date));
        assertEquals("4321", column("select peakPower from daily d join system s on s._id = d.fk_system_rowid"
                + " where s.systemId = '1001' and d.date = ?", date));

        // Adding outputs is disabled for sample systems.
        new DBSystem(app.getRepository(), "9001", "", true, true, false);
        // System 9001 is created straight in the repository, without any server call, and the
        // screen must disable OK as soon as it opens.
        assertFalse(open(SystemAddOutput_Activity.class, "9001").okButton.isEnabled());
    }

    private static TariffEditDialog tariffDialog(Activity screen, String tag) {
        // Idling first lets the pending fragment transaction commit. The dialog is then found by
        // its tag, which names its mode: "Add Tariff", "Edit Tariff" or "Copy Tariff".
        shadowOf(Looper.getMainLooper()).idle();
        return (TariffEditDialog) screen.getFragmentManager().findFragmentByTag(tag);
    }

    private static String tariffRows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is rendered through the adapter's getView and its text1 label is collected,
            // separated by '|'. The check therefore sees the text the list would show.
            rows.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText()).append('|');
        }
        return rows.toString();
    }

    @Test
    public void aTariffIsAddedEditedCopiedAndDeletedAndAnEmptyRateReadsAsZero() throws Exception {
        addSystemAtFirstRun();
        // Tariff rows point at the system's row _id, not its public id, so the _id is fetched once
        // for the counts below.
        long rowId = TestSupport.scalar("select _id from system where systemId = '1001'");
        SystemTariffs_Activity screen = open(SystemTariffs_Activity.class, "1001");
        ListView list = screen.getListView();
        // A newly added system starts with no tariffs.
        assertEquals(0, list.getAdapter().getCount());

        // Menu item 30 opens the Add Tariff dialog; clickMenuItem returns true only when the item
        // was found and handled.
        assertTrue(shadowOf(screen).clickMenuItem(30));
        TariffEditDialog add = tariffDialog(screen, "Add Tariff");
        // 2024, 6, 1 is 1 July 2024, stored as the text "20240701" in yyyyMMdd form.
        pickDate(add.effectiveDateButton, 2024, 6, 1);
        add.dailyChargeField.setText("1.05");
        add.exportRateField.setText("0.08");
        add.importPeakField.setText("0.35");
        add.importShoulderField.setText("0.25");
        add.importOffpeakField.setText("0.15");
        add.descriptionField.setText("Home plan");
        add.compareCheckBox.setChecked(true);
        add.okButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, TestSupport.scalar("select count(*) from system_tariffs where fk_system_rowid = ?", rowId));
        assertEquals("20240701", column("select date_from from system_tariffs where fk_system_rowid = ?", rowId));
        // The empty high-shoulder field is stored empty ...
        assertEquals("", column("select import_rate_highshoulder from system_tariffs where fk_system_rowid = ?", rowId));
        assertTrue(tariffRows(list).contains("Home plan"));

        // Clicking the first row opens the edit dialog filled from that row.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        TariffEditDialog edit = tariffDialog(screen, "Edit Tariff");
        // ... and read back as 0.0.
        assertEquals("0.0", edit.importHighShoulderField.getText().toString());
        assertEquals("0.35", edit.importPeakField.getText().toString());
        assertEquals("01-Jul-2024", edit.effectiveDateButton.getText().toString());
        edit.descriptionField.setText("Home plan 2");
        edit.okButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Home plan 2", column("select description from system_tariffs where fk_system_rowid = ?", rowId));
        // Once the edit is saved, the rate is stored as "0.0", so an empty rate does not survive
        // an edit.
        assertEquals("0.0", column("select import_rate_highshoulder from system_tariffs where fk_system_rowid = ?", rowId));

        // Context-menu item 11 copies the row; the dialog opens filled from it, description
        // included.
        contextMenu(list, 0, 11);
        TariffEditDialog copy = tariffDialog(screen, "Copy Tariff");
        assertEquals("Home plan 2", copy.descriptionField.getText().toString());
        // 2025, 0, 1 is 1 January 2025, which gives the copy a date of its own.
        pickDate(copy.effectiveDateButton, 2025, 0, 1);
        copy.descriptionField.setText("Winter plan");
        copy.okButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, TestSupport.scalar("select count(*) from system_tariffs where fk_system_rowid = ?", rowId));
        // The copy keeps the compare mark, so it alone is the compare tariff now.
        assertEquals("TRUE", column("select is_compare from system_tariffs where description = 'Winter plan'"));
        assertEquals("FALSE", column("select is_compare from system_tariffs where description = 'Home plan 2'"));
        assertEquals(2, list.getAdapter().getCount());

        // A copy on a date already taken is refused (one tariff a date); the dialog closes and logs it.
        contextMenu(list, 0, 11);
        // With no new date picked, the copy keeps its source row's date, which is already taken.
        tariffDialog(screen, "Copy Tariff").okButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, TestSupport.scalar("select count(*) from system_tariffs where fk_system_rowid = ?", rowId));
        assertEquals(2, list.getAdapter().getCount());

        // Context-menu item 9 deletes the row, but only after a confirmation; its positive button
        // commits the delete.
        contextMenu(list, 0, 9);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The table and the list both drop to one row, so the list is refreshed after the delete.
        assertEquals(1, TestSupport.scalar("select count(*) from system_tariffs where fk_system_rowid = ?", rowId));
        assertEquals(1, list.getAdapter().getCount());
    }
}
