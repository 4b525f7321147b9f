/*
 * Starts the app once as a device would and records its final screen. The test points every server
 * base URL preference at one address, resolves the launcher activity and follows the activity
 * chain with show. It then lays the window's decor view out at 480 by 800, draws it into a PNG and
 * writes the visible text that collectText gathers.
 */
package au.id.mcdonalds.ixlavia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device would: the Application from the manifest, then the launcher activity
 * resolved from the manifest, following each activity it starts. Writes target/screen.png and the
 * visible text of the last screen to target/screen.txt. Run it with the README's start command
 * (-Dtest=AppRunner; the stand-in server's URL comes from -Dixlavia.server).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    @Test
    public void start() throws Exception {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Without the system property, a local default address is used.
        String server = System.getProperty("ixlavia.server", "http://127.0.0.1:8089");
        // All four base URLs get the same address, so every service the app calls goes to that one
        // server; commit() makes them visible before the launcher starts.
        app.prefs.edit().putString("prefService_BaseUrl", server).putString("prefSample_BaseUrl", server)
                .putString("prefEfergy_BaseUrl", server).putString("prefSolarEdge_BaseUrl", server).commit();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, info.activityInfo.name);
        Activity screen = show(app, launch);
        View root = screen.getWindow().getDecorView();
        // A window that no real display has sized is measured and laid out at a fixed 480x800
        // before drawing. Drawing without this would leave views at zero size and the bitmap
        // empty.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder text = new StringBuilder(screen.getClass().getName()).append('\n');
        collectText(root, text);
        Files.write(Paths.get("target/screen.txt"), text.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println(text);
    }

    /** Starts the intent's activity and follows the activities it starts, returning the last one. */
    static Activity show(ApplicationContext app, Intent intent) throws Exception {
        Activity activity = null;
        // Follows at most five hops, stopping at the first activity that starts nothing or stays
        // open. A splash that starts a screen and finishes is therefore passed over.
        for (int hops = 0; intent != null && hops < 5; hops++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
            // An activity that starts another but does not finish is the one returned, not the
            // screen it started.
            if (intent == null || !activity.isFinishing()) {
                break;
            }
        }
        return activity;
    }

    static void collectText(View view, StringBuilder out) {
        // Hidden views are skipped with their whole subtree; isShown also checks every ancestor.
        if (!view.isShown()) {
            return;
        }
        // Depth-first in child order, so the text comes out in layout order, one line per
        // non-empty TextView.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
