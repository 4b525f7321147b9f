/*
 * Drives MyFirebaseMessagingService under Robolectric by building it with an intent and running
 * its start command, then checks what it leaves behind. It looks at registration records listed
 * over HTTP by the server at TestSupport.SERVER, a shared preference, notifications held by the
 * NotificationManager shadow, and rows in the notification table counted through
 * TestSupport.scalar. start() runs before each test. message builds a messaging-event intent, and
 * rows reports the total and deleted row counts for one type.
 */
package au.id.mcdonalds.ixlavia.cloudMessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.R;
import au.id.mcdonalds.ixlavia.TestSupport;

/** Push (Firebase stand-in) through the manifest's service: tokens, alerts, dismissal. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Sent in this order: the code at index i must match labels[i] of the alert-type string array,
     * and the code is also the notification id looked up with getNotification.
     */
    private static final int[] ALERT_CODES = {0, 1, 3, 4, 5, 6, 8, 11, 14, 15, 16, 17, 18, 19, 20, 23, 24};

    private ApplicationContext app;
    private NotificationManager notifications;

    @Before
    public void start() {
        app = TestSupport.app();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers an intent as Firebase delivers it to the service. */
    private static void deliver(Intent intent) {
        // Each call builds a new service instance, runs onCreate and then onStartCommand with the
        // intent, so anything checked afterwards has to live outside the service object.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static void message(int type, String text) {
        // "from" and "type" are always set, while "msg" is added only for non-null text, so a null
        // text sends a message with no text extra at all.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender").putExtra("type", String.valueOf(type));
        deliver(text == null ? intent : intent.putExtra("msg", text));
    }

    private List<String> rows(int type) {
        // Both counts go into one list so a single assertEquals compares them; after the type-5
        // dismissal below it reads ["2 rows", "2 deleted"].
        return Arrays.asList(TestSupport.scalar("select count(*) from notification where type = ?", type) + " rows",
                TestSupport.scalar("select count(*) from notification where type = ? and FIELD_IS_DELETED = 'TRUE'", type) + " deleted");
    }

    private static String text(Notification n) {
        // getCharSequence gives null when the extra is absent, and toString then throws a
        // NullPointerException.
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void newTokenIsRegisteredOnTheServerAndAChangedOneReregistered() throws Exception {
        // Fixes the device id so both records must carry "device-7".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        // nanoTime keeps the token unique per run, so the startsWith filter picks only this run's
        // records; second starts with first, so it matches too.
        String first = "token-" + System.nanoTime();
        String second = first + "-b";

        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", first));
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", second));

        List<String> seen = new ArrayList<>();
        try (InputStream in = new URL(TestSupport.SERVER + "/register.php?list=1").openStream()) {
            // The "\\A" delimiter makes next() return the whole response body as one token.
            JSONArray registered = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < registered.length(); i++) {
                JSONObject r = registered.getJSONObject(i);
                if (r.optString("FIELD_GCM_ID").startsWith(first)) {
                    seen.add(r.getString("endpoint") + " " + r.getString("FIELD_TYPE") + " " + r.getString("FIELD_DEVICE_ID")
                            + " " + r.getString("FIELD_GCM_ID") + " " + r.optString("FIELD_OLD_GCM_ID"));
                }
            }
        }
        // optString gives "" for a missing old id, so the first register record ends in a space,
        // and the reregister record names first as its old id.
        assertEquals(Arrays.asList("register.php TYPE_REGISTER device-7 " + first + " ",
                "reregister.php TYPE_REREGISTER device-7 " + second + " " + first), seen);
        assertEquals(second, app.prefs.getString("prefPush_RegistrationId", null));
    }

    @Test
    public void eachAlertTypeNotifiesAndStoresARowAndASecondShowsMultipleUntilDismissed() throws Exception {
        String[] labels = app.getResources().getStringArray(R.array.ixlaviaAlertType_enum_strings);
        for (int i = 0; i < ALERT_CODES.length; i++) {
            // Including i in the text keeps each notification's text distinct.
            message(ALERT_CODES[i], "Low\\ output " + i);   // the code strips backslashes
            Notification n = shadowOf(notifications).getNotification(ALERT_CODES[i]);
            assertEquals(labels[i], n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Low output " + i, text(n));
            // The first message of each type leaves exactly one undeleted row.
            assertEquals(Arrays.asList("1 rows", "0 deleted"), rows(ALERT_CODES[i]));
        }

        // 5 is ALERT_CODES[4], so the earlier text for this notification was "Low output 4", which
        // is why it comes first in the expected lines.
        message(5, "Inverter offline");
        Notification n = shadowOf(notifications).getNotification(5);
        assertEquals("Multiple alerts... expand to see all", text(n));
        assertEquals(2, n.number);
        assertEquals("[Low output 4, Inverter offline]",
                Arrays.toString(n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));

        n.deleteIntent.send();   // the user swipes it away
        // Idling the main looper lets the work started by the delete intent finish before the rows
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Both type-5 rows become deleted while type 4 is untouched, so dismissal is limited to
        // one type.
        assertEquals(Arrays.asList("2 rows", "2 deleted"), rows(5));
        assertEquals(Arrays.asList("1 rows", "0 deleted"), rows(4));

        message(5, "Back online");
        // With the earlier rows deleted, a new message shows its own text instead of the
        // multiple-alerts summary.
        assertEquals("Back online", text(shadowOf(notifications).getNotification(5)));
    }

    @Test
    public void messageWithoutTextIsStillShownAndStored() {
        message(3, null);
        assertNotNull(shadowOf(notifications).getNotification(3));
        assertEquals(Arrays.asList("1 rows", "0 deleted"), rows(3));
    }
}
