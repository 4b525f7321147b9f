/*
 * Checks the purchase screens and the feature checks against BillingClient test purchases. Setup
 * stores system 1003 and a scheme on it. Purchase screens are then reached the way the app reaches
 * them: drawer entries, the scheme's Copy Scheme, the subscribe widget and the extras settings
 * page. The first test runs with nothing bought and expects every gate closed. The second sets
 * four products and expects a direct scheme copy, a pro widget, no ad banner and a subscribed
 * status. The @After call clears the test purchases so none carry into later tests.
 */
package au.id.mcdonalds.ixlavia.billingPBL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.room.d_2;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import app.byo.ByoScheme;
import app.energy.DBSystem;
import app.energy.WidgetConfig;
import app.model.Token;
import app.widget.WidgetJob;
import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.PreferencesWithHeaders;
import au.id.mcdonalds.ixlavia.PreferencesWithHeaders$ExtrasFragment;
import au.id.mcdonalds.ixlavia.R;
import au.id.mcdonalds.ixlavia.TestSupport;
import au.id.mcdonalds.ixlavia.byo.activities.Schemes_Activity;
import au.id.mcdonalds.ixlavia.widget.Provider11;

/** The purchase screens over the Play Billing stand-in (unpaid unless the test sets purchases), and the checks. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private ApplicationContext app;
    private ByoScheme scheme;
    private Activity home;

    @Before
    public void start() throws Exception {
        app = TestSupport.app();
        DBSystem system = new DBSystem(app.getRepository(), "1003", "k1003secret");   // not a supporter: ads shown
        // The scheme is what the home list and the drawer show, and the target of Copy Scheme and
        // the viewer banner.
        scheme = new ByoScheme(app.getRepository(), system);
    }

    @After
    public void storeHoldsNothing() {
        BillingClient.setTestPurchases();
    }

    private Activity home() {
        home = Robolectric.buildActivity(Schemes_Activity.class).setup().get();
        return home;
    }

    private static void click(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                // The item is clicked with a null view, and its position doubles as its id.
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    /** Drawer entry -> the screen it starts. */
    private Intent drawer(String entry) {
        // Each call builds a fresh Schemes_Activity, so every drawer click starts from the same
        // state.
        click(home().findViewById(R.id.navigation_drawer), entry);
        return shadowOf(home).getNextStartedActivity();
    }

    /** The scheme list's context menu (long press on the scheme) -> "Copy Scheme"; the screen it starts, if any. */
    private Intent copyScheme() {
        ListView list = home().findViewById(android.R.id.list);
        list.showContextMenuForChild(list.getChildAt(0));
        // The context menu is shown as an AlertDialog, and "Copy Scheme" is found by its label
        // rather than its position.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            items.add(String.valueOf(menu.getListView().getItemAtPosition(i)));
        }
        shadowOf(menu).clickOnItem(items.indexOf("Copy Scheme"));
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when no screen is started. The member test uses this to tell a direct copy
        // from a detour to a purchase screen.
        return shadowOf(home).getNextStartedActivity();
    }

    /** A 1x1 widget on the scheme's system, drawn by the widget job. */
    private View widget() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(Provider11.class, R.layout.widget11text1);
        WidgetConfig config = app.getWidgetCache().getOrCreateByKey(String.valueOf(id));
        // The config is keyed by the widget id as a string; these values tie the widget to system
        // 1003 at 1x1.
        config.setValue("systemId", "1003");
        config.setValue("widgetSize", "1x1");
        config.setIntegerValue("widgetType", d_2.Z(1));
        config.setIntegerValue("widgetMode", d_2.E(2));
        config.save();
        // onRun is called directly, so the job draws the widget on this thread before getViewFor
        // reads it.
        new WidgetJob(new Token("1003")).onRun();
        return widgets.getViewFor(id);
    }

    /** The viewer's ad banner, the viewer opened from the drawer's scheme entry. */
    private View banner() {
        Intent viewer = drawer(scheme.getName());
        // The viewer class is read from the intent, so the test follows whatever screen the drawer
        // entry targets.
        return Robolectric.buildActivity(activityClass(viewer), viewer).setup().get().findViewById(R.id.adView);
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String status(Activity screen) {
        return ((TextView) screen.findViewById(R.id.txtStatusMessage)).getText().toString();
    }

    @Test
    public void eachPurchaseScreenOpensWhereTheAppOpensItUnboughtAndBuyingUnlocksNothing() throws Exception {
        // The screens array below is matched to this list by index, so the order of the additions
        // matters.
        List<Intent> opened = new ArrayList<>();
        opened.add(drawer(app.getString(R.string.drawer_subscribe_BYO)));
        opened.add(drawer(app.getString(R.string.drawer_subscribe_livefeeds)));
        opened.add(copyScheme());                      // not a member
        View widget = widget();                         // no pro widgets: the subscribe widget
        // Only the subscribe layout has lblMessage, and its click starts a screen from the
        // application context, hence shadowOf(app).
        widget.findViewById(R.id.lblMessage).performClick();
        opened.add(shadowOf(app).getNextStartedActivity());
        // The optional extras settings page lists every purchase.
        Intent extras = new Intent(app, PreferencesWithHeaders.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, PreferencesWithHeaders$ExtrasFragment.class.getName());
        Activity settings = Robolectric.buildActivity(PreferencesWithHeaders.class, extras).setup().get();
        PreferenceFragment page = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        ListView list = page.getView().findViewById(android.R.id.list);
        // One started intent is collected per settings row, so the page has to list its five
        // purchases in the order the array expects.
        for (int i = 0; i < list.getCount(); i++) {
            list.performItemClick(null, i, i);
            opened.add(shadowOf(settings).getNextStartedActivity());
        }

        String[] screens = {"BYO", "LiveFeeds", "BYO", "ProWidgets", "AllExtras", "BYO", "LiveFeeds", "ProWidgets", "AdFree"};
        for (int i = 0; i < screens.length; i++) {
            // The expected class name is built by replacing "Base", so "LiveFeeds" gives
            // BillingItemActivity_LiveFeeds.
            assertEquals(BillingItemActivity_Base.class.getName().replace("Base", screens[i]), opened.get(i).getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(activityClass(opened.get(i)), opened.get(i)).setup().get();
            Button buy = screen.findViewById(R.id.buy_button);
            if (screens[i].equals("BYO")) {   // buying BYO stays disabled
                assertEquals("Sorry, this feature is not quite ready yet", status(screen));
                assertFalse(buy.isEnabled());
                continue;
            }
            assertEquals(app.getString(R.string.current_status_not_subscribed), status(screen));
            assertTrue(buy.isEnabled());
            buy.performClick();                          // the store answers: cancelled, nothing bought
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(app.getString(R.string.current_status_not_subscribed), status(screen));
        }
        // None of the four checks may be on after all these clicks.
        assertFalse(app.isMember() || app.isAdFree() || app.hasProWidgets() || app.hasFullAccess());
        // Only the scheme from setup exists, because the non-member's Copy Scheme opened a
        // purchase screen instead of copying.
        assertEquals(1, TestSupport.scalar("select count(*) from byoScheme"));
        assertEquals(View.VISIBLE, banner().getVisibility());
    }

    @Test
    public void purchasesTheStoreHoldsUnlockTheirFeatures() throws Exception {
        // Four products are bought, and the AllExtras product is not among them.
        BillingClient.setTestPurchases("ixlavia_byo_1", "ixlavia_adfree_1", "ixlavia_livefeeds_1", "ixlavia_prowidgets_1");

        assertNull(copyScheme());                        // a member copies the scheme
        assertEquals(2, TestSupport.scalar("select count(*) from byoScheme"));
        View widget = widget();
        // The pro layout shows a value field in place of the subscribe message.
        assertNull(widget.findViewById(R.id.lblMessage));
        assertNotNull(widget.findViewById(R.id.txtValue1));
        assertEquals(View.GONE, banner().getVisibility());

        Activity adFree = Robolectric.buildActivity(BillingItemActivity_AdFree.class).setup().get();
        assertEquals(app.getString(R.string.current_status_subscribed), status(adFree));
        // All Extras is not bought, but the three others give what it gives.
        Activity allExtras = Robolectric.buildActivity(BillingItemActivity_AllExtras.class).setup().get();
        assertEquals("Current Status: Gained by 3 other subscriptions", status(allExtras));
        // Since its features are already held, AllExtras cannot be bought.
        assertFalse(((Button) allExtras.findViewById(R.id.buy_button)).isEnabled());
    }
}
