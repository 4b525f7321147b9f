/*
 * Tests live-feed setup and display against the server at TestSupport.SERVER. The drawer opens
 * LiveFeed_Config_Activity, where each source dialog is reached through a type spinner and a
 * button, validated over the network, and accepted with OK; the activity's OK then stores both
 * mappings in a LiveFeedRecord. Replies arrive off the main thread, so waitFor polls a condition
 * while idling the main looper. Other tests build FeedSeries from mapping JSON and fetch their
 * URLs, run LiveFeed_Activity's polling against the server's own readings, and use its menu to
 * configure and delete a feed.
 */
package au.id.mcdonalds.ixlavia.livefeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.energy.LiveFeedRecord;
import app.ixlavia.api.HttpClient;
import app.livefeed.LiveFeedView;
import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.R;
import au.id.mcdonalds.ixlavia.TestSupport;
import au.id.mcdonalds.ixlavia.byo.activities.Schemes_Activity;
import feed.FeedSeries;

/**
 * Live feeds from the drawer's "add live feed" entry, against the stand-in server's
 * Efergy, Fronius, SolarEdge and VeraLite sources. The devices' address is the server's host
 * with a path, as a user would type a LAN address.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveFeedTest {

    /**
     * JUnit creates a new instance for each test, so each test gets these fields afresh.
     */
    private final ApplicationContext app = TestSupport.app();
    /**
     * Dropping the scheme leaves the host and optional port in the form a user types; vera adds a
     * path to it.
     */
    private final String device = TestSupport.SERVER.replace("http://", "");
    private final String vera = device + "/vera";

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 tries of 50 ms plus a looper idle, about five seconds, before the final assert
        // fails with "timed out".
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Taps the home screen's drawer entry with the label; returns the activity it starts. */
    private Intent drawerClick(String label) {
        // setup() takes the home activity through create, start and resume, so the drawer is
        // populated.
        Schemes_Activity home = Robolectric.buildActivity(Schemes_Activity.class).setup().get();
        ListView drawer = home.findViewById(R.id.navigation_drawer);   // the <fragment> tag's id goes to its view
        int position = 0;
        // Items are compared with label.equals, so the label must equal one of the drawer's items;
        // there is no upper bound on the search.
        while (!label.equals(drawer.getItemAtPosition(position))) {
            position++;
        }
        drawer.performItemClick(null, position, position);
        // Returns null if the click started no activity.
        return shadowOf(home).getNextStartedActivity();
    }

    private LiveFeed_Config_Activity addFromDrawer() {
        Intent next = drawerClick(app.getString(R.string.drawer_livefeed_add));
        assertEquals(LiveFeed_Config_Activity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LiveFeed_Config_Activity.class, next).setup().get();
    }

    /**
     * The caller's T must match the dialog for the chosen spinner position; a mismatch surfaces as
     * a ClassCastException where the result is assigned.
     */
    private static <T extends SourceConfigFragment> T open(LiveFeed_Config_Activity config, boolean generation, int type) {
        ((Spinner) config.findViewById(generation ? R.id.spGenSourceType : R.id.spConSourceType)).setSelection(type);
        // Idling lets the spinner's selection take effect before the button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        (generation ? config.genSourceButton : config.conSourceButton).performClick();
        // Runs the pending dialog transaction now, so the tag lookup finds the fragment.
        config.getFragmentManager().executePendingTransactions();
        @SuppressWarnings("unchecked")
        T dialog = (T) config.getFragmentManager().findFragmentByTag(generation ? "Generation Source" : "Consumption Source");
        return dialog;
    }

    @Test
    public void drawerAddValidatesFroniusAndEfergyAndOkSavesTheMappings() throws Exception {
        LiveFeed_Config_Activity config = addFromDrawer();
        assertEquals("New Live Feed", config.feedName.getText().toString());
        // Opening the activity already inserts one liveFeed row.
        assertEquals(1, TestSupport.scalar("select count(*) from liveFeed"));

        FroniusConfigFragment fronius = open(config, true, 1);
        fronius.localIpEdit.setText(device);
        fronius.validateButton.performClick();
        // Validation counts as done once the stored response contains "P_PV".
        waitFor(() -> fronius.sourceJson.optString("validateResponse").contains("P_PV"));
        fronius.okButton.performClick();
        assertEquals("Fronius: " + device, config.genSourceText.getText().toString());

        EfergyConfigFragment efergy = open(config, false, 0);
        // The surrounding spaces check that validation still succeeds with them.
        efergy.appTokenEdit.setText(" efergy-token-1 ");
        efergy.validateButton.performClick();
        // The mapping spinner is enabled only after the source list arrives; entry 0 becomes
        // "PWER:715222" in the summary.
        waitFor(() -> efergy.sourceMappingSpinner.isEnabled());
        assertEquals(2, efergy.sourceMappingSpinner.getCount());
        efergy.sourceMappingSpinner.setSelection(0);
        efergy.okButton.performClick();
        assertEquals("Efergy: PWER:715222", config.conSourceText.getText().toString());

        config.feedName.setText("Roof and meter");
        config.okButton.performClick();
        assertTrue(config.isFinishing());
        // Reloading by id makes the asserts read stored values rather than the activity's copy.
        LiveFeedRecord saved = new LiveFeedRecord(app.getRepository(), config.liveFeed.getId());
        assertEquals("Roof and meter", saved.getName());
        JSONObject gen = new JSONObject(saved.getGenerationMapping());
        JSONObject con = new JSONObject(saved.getConsumptionMapping());
        assertEquals(1, gen.getInt("type"));
        assertEquals(device, gen.getString("local_ip_address"));
        assertEquals(0, con.getInt("type"));
        assertEquals("PWER:715222", con.getString("sourceMapping"));
        // After saving, the feed's name appears in the drawer, and clicking it opens
        // LiveFeed_Activity with the same id.
        Intent view = drawerClick("Roof and meter");
        assertEquals(LiveFeed_Activity.class.getName(), view.getComponent().getClassName());
        assertEquals((long) saved.getId(), view.getLongExtra("arg_livefeed_id", -1));
    }

    @Test
    public void solarEdgeAndVeraLiteValidateAndSave() throws Exception {
        LiveFeed_Config_Activity config = addFromDrawer();

        SolarEdgeConfigFragment solarEdge = open(config, true, 2);
        solarEdge.appTokenEdit.setText("SEKEY4242");
        solarEdge.siteIdEdit.setText("424242");
        solarEdge.validateButton.performClick();
        waitFor(() -> solarEdge.resultView.getText().toString().startsWith("Success - CurrentPower = "));
        solarEdge.okButton.performClick();

        VeraLiteConfigFragment veraLite = open(config, false, 3);
        veraLite.localIpEdit.setText(vera);
        veraLite.validateButton.performClick();
        waitFor(() -> veraLite.sourceMappingSpinner.isEnabled());
        assertEquals(2, veraLite.sourceMappingSpinner.getCount());
        // Entry 1 is the mapping whose string starts with "6,House Meter,Watts,", as asserted
        // below.
        veraLite.sourceMappingSpinner.setSelection(1);
        veraLite.okButton.performClick();

        config.okButton.performClick();
        LiveFeedRecord saved = new LiveFeedRecord(app.getRepository(), config.liveFeed.getId());
        JSONObject gen = new JSONObject(saved.getGenerationMapping());
        JSONObject con = new JSONObject(saved.getConsumptionMapping());
        assertEquals(2, gen.getInt("type"));
        assertEquals("424242", gen.getString("site_id"));
        assertEquals(3, con.getInt("type"));
        assertTrue(con.getString("sourceMapping").startsWith("6,House Meter,Watts,"));
    }

    @Test
    public void eachSourceThatFailsToValidateShowsItsError() throws Exception {
        LiveFeed_Config_Activity config = addFromDrawer();

        // Position 0 is opened on the generation side here, the opposite side from the first test.
        EfergyConfigFragment efergy = open(config, true, 0);
        efergy.appTokenEdit.setText("wrong");
        efergy.validateButton.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("error... bad token", ShadowToast.getTextOfLatestToast());
        assertFalse(efergy.sourceMappingSpinner.isEnabled());
        efergy.cancelButton.performClick();

        SolarEdgeConfigFragment solarEdge = open(config, true, 2);
        solarEdge.appTokenEdit.setText("wrong");
        solarEdge.siteIdEdit.setText("424242");
        // Clearing the last toast keeps the previous dialog's error from satisfying waitFor at
        // once.
        ShadowToast.reset();
        solarEdge.validateButton.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Invalid token"));
        assertEquals("", solarEdge.resultView.getText().toString());
        solarEdge.cancelButton.performClick();

        FroniusConfigFragment fronius = open(config, false, 1);
        fronius.localIpEdit.setText("127.0.0.1:1");
        ShadowToast.reset();
        fronius.validateButton.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Exception... "));
        fronius.cancelButton.performClick();

        VeraLiteConfigFragment veraLite = open(config, false, 3);
        veraLite.localIpEdit.setText("127.0.0.1");   // nothing listens on the device port 3480
        ShadowToast.reset();
        veraLite.validateButton.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Exception... "));
        assertFalse(veraLite.sourceMappingSpinner.isEnabled());
    }

    /**
     * Each source's reply is read for its reading and time; a reply that doesn't hold it throws.
     * Consumption is never 0 on the server (generation is at night); Efergy picks the mapped sid.
     */
    @Test
    public void feedSeriesReadsEachSourcesReply() throws Exception {
        // Format template whose %d is the device number; the trailing quote and brace close the
        // JSON object.
        String veraMeter = "\",\"sourceMapping\":\"%d,Meter,Watts,urn:micasaverde-com:serviceId:EnergyMetering1\"}";
        String[] generation = {
                "{\"type\":0,\"api_token\":\"efergy-token-1\",\"sourceMapping\":\"PWER_GAC:715221\"}",
                "{\"type\":1,\"local_ip_address\":\"" + device + "\"}",
                "{\"type\":2,\"api_token\":\"SEKEY4242\",\"site_id\":\"424242\"}",
                "{\"type\":3,\"local_ip_address\":\"" + vera + String.format(veraMeter, 5)};
        // The consumption list reuses generation[1] and has three entries, so used holds three
        // readings.
        String[] consumption = {
                "{\"type\":0,\"api_token\":\"efergy-token-1\",\"sourceMapping\":\"PWER:715222\"}",
                generation[1],
                "{\"type\":3,\"local_ip_address\":\"" + vera + String.format(veraMeter, 6)};
        int[] used = new int[consumption.length];
        for (String mapping : generation) {
            read(new FeedSeries(app, mapping).init());
        }
        for (int i = 0; i < consumption.length; i++) {
            FeedSeries feed = new FeedSeries(app, consumption[i]).init();
            feed.setConsuming(true);
            used[i] = read(feed);
            // Each consumption reading must be positive.
            assertTrue(consumption[i], used[i] > 0);
        }
        FeedSeries efergyGeneration = new FeedSeries(app, generation[0]).init();
        // Same token but sid 715221 instead of 715222, so a different value shows that the mapped
        // sid is the one read.
        assertNotEquals(used[0], read(efergyGeneration));
    }

    private static int read(FeedSeries feed) throws Exception {
        // A new feed needs an update; after updateFrom, the fetched data is set and it must no
        // longer need one.
        assertTrue(feed.needsUpdate());
        feed.updateFrom(new org.joda.time.DateTime());
        feed.setData(new HttpClient().fetch(feed.getUrl()));
        assertFalse(feed.needsUpdate());
        // The parsed reading time must fall within five seconds of the local clock.
        assertTrue(Math.abs(feed.getTime().getMillis() - System.currentTimeMillis()) < 5000);
        return feed.valueAt(feed.currentTimeSlot());
    }

    @Test
    public void liveFeedScreenPollsBothFeedsAndFollowsTheServer() throws Exception {
        LiveFeedRecord feed = new LiveFeedRecord(app.getRepository(), "House");
        feed.putString("generationMapping", "{\"type\":3,\"local_ip_address\":\"" + vera
                + "\",\"sourceMapping\":\"5,Solar Meter,Watts,urn:micasaverde-com:serviceId:EnergyMetering1\"}");
        feed.putString("consumptionMapping", "{\"type\":1,\"local_ip_address\":\"" + device + "\"}");
        feed.save();
        Intent intent = new Intent(app, LiveFeed_Activity.class).putExtra("arg_livefeed_id", feed.getId());
        ActivityController<LiveFeed_Activity> controller = Robolectric.buildActivity(LiveFeed_Activity.class, intent).setup();
        LiveFeed_Activity screen = controller.get();
        assertEquals("House", screen.getTitle().toString());
        LiveFeedView view = (LiveFeedView) ((LinearLayout) screen.findViewById(R.id.gamePanel)).getChildAt(0);
        view.surfaceCreated(view.getHolder());   // Robolectric's SurfaceView never creates its surface

        Set<String> seen = new HashSet<>();
        try {   // the update task holds AsyncTask's serial executor until the pause
            for (int poll = 0; poll < 4; poll++) {
                // The one-second sleep gives the server time to change its readings, so the set
                // can collect more than one pair over the four polls.
                Thread.sleep(1000);
                shadowOf(Looper.getMainLooper()).idle();
                // "Sample Data" is the status text before a real reading arrives.
                waitFor(() -> !"Sample Data".equals(field(view, "statusText")));
                int generation = Integer.parseInt(field(field(view, "inverterSource"), "valueText"));
                int consumption = Integer.parseInt(field(field(view, "houseSource"), "valueText"));
                // The server flickers its readings by up to 10% a second and moves them every 5 minutes.
                int solarMeter = Integer.parseInt(new HttpClient().fetch("http://" + vera + ":3480/data_request?id=variableget&DeviceNum=5").trim());
                JSONObject site = new JSONObject(new HttpClient().fetch("http://" + device + "/solar_api/v1/GetPowerFlowRealtimeData.fcgi"))
                        .getJSONObject("Body").getJSONObject("Data").getJSONObject("Site");
                // Tolerance is 50 plus 12% of the meter value; for a meter reading of 1000,
                // generation may fall anywhere from 830 to 1170.
                assertEquals(solarMeter, generation, 50 + solarMeter * 0.12);
                // P_Load is negative here, so its negation is the load; for a P_Load of -800,
                // consumption may fall anywhere from 550 to 1050.
                assertEquals(-site.getInt("P_Load"), consumption, 50 - site.getInt("P_Load") * 0.25);
                seen.add(generation + "/" + consumption);
            }
            assertTrue(seen.toString(), seen.size() > 1);
        } finally {
            // Pausing and destroying the surface in finally runs them even when an assert fails.
            controller.pause();
            view.surfaceDestroyed(view.getHolder());
        }
    }

    @Test
    public void menuConfigureOpensTheFeedsConfigAndDeleteRemovesIt() throws Exception {
        LiveFeedRecord feed = new LiveFeedRecord(app.getRepository(), "Gone soon");
        feed.putString("generationMapping", "{\"type\":1,\"local_ip_address\":\"" + device + "\"}");
        feed.save();
        Intent intent = new Intent(app, LiveFeed_Activity.class).putExtra("arg_livefeed_id", feed.getId());
        ActivityController<LiveFeed_Activity> controller = Robolectric.buildActivity(LiveFeed_Activity.class, intent).setup();
        LiveFeed_Activity screen = controller.get();

        // Item id 26 is expected to start LiveFeed_Config_Activity for this feed.
        shadowOf(screen).clickMenuItem(26);
        Intent configure = shadowOf(screen).getNextStartedActivity();
        assertEquals(LiveFeed_Config_Activity.class.getName(), configure.getComponent().getClassName());
        LiveFeed_Config_Activity config = Robolectric.buildActivity(LiveFeed_Config_Activity.class, configure).setup().get();
        assertEquals("Gone soon", config.feedName.getText().toString());
        // The stored mapping's type 1 is restored as the spinner selection.
        assertEquals(1, ((Spinner) config.findViewById(R.id.spGenSourceType)).getSelectedItemPosition());
        assertEquals(device, ((FroniusConfigFragment) open(config, true, 1)).localIpEdit.getText().toString());

        controller.pause();
        // Item id 27 is expected to finish the screen and delete the feed's row.
        shadowOf(screen).clickMenuItem(27);
        assertTrue(screen.isFinishing());
        assertEquals(0, TestSupport.scalar("select count(*) from liveFeed where _id = ?", feed.getId()));
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField sees only fields declared on the runtime class itself, not
            // inherited ones.
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an AssertionError so the test fails with the cause
            // attached.
            throw new AssertionError(e);
        }
    }
}
