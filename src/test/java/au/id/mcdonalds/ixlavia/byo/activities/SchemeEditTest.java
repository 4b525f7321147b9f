package au.id.mcdonalds.ixlavia.byo.activities;

import static au.id.mcdonalds.ixlavia.TestSupport.scalar;
import static au.id.mcdonalds.ixlavia.byo.activities.HomeTest.addTeam;
import static au.id.mcdonalds.ixlavia.byo.activities.HomeTest.await;
import static au.id.mcdonalds.ixlavia.byo.activities.HomeTest.click;
import static au.id.mcdonalds.ixlavia.byo.activities.HomeTest.home;
import static au.id.mcdonalds.ixlavia.byo.activities.HomeTest.longPress;
import static au.id.mcdonalds.ixlavia.byo.activities.HomeTest.next;
import static au.id.mcdonalds.ixlavia.byo.activities.HomeTest.start;
import static au.id.mcdonalds.ixlavia.byo.activities.HomeTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import au.id.mcdonalds.ixlavia.R;
import au.id.mcdonalds.ixlavia.TestSupport;

/**
 * A member's scheme list actions and the scheme editor, on the scheme of a team added from the
 * search screen: view, copy, rename, edit rows and series, delete.
 */
@RunWith(RobolectricTestRunner.class)
public class SchemeEditTest {

    @After
    public void noPurchases() {
        BillingClient.setTestPurchases();
    }

    /** Types into the open rename dialog and presses OK. */
    static void rename(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((FrameLayout) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView list(SchemeEdit_Activity editor, int container) {
        return (ListView) editor.findViewById(container).findViewById(android.R.id.list);
    }

    @Test
    public void memberCopiesRenamesEditsAndDeletesAScheme() throws Exception {
        BillingClient.setTestPurchases("ixlavia_byo_1");
        addTeam(TestSupport.app());
        Schemes_Activity home = home().get();
        ListView schemes = (ListView) home.findViewById(android.R.id.list);

        // "View Scheme" opens the built-in scheme read-only: no row actions, no adding series.
        longPress(schemes, 0, "View Scheme");
        SchemeEdit_Activity viewer = start(SchemeEdit_Activity.class, next(home));
        ListView builtInRows = list(viewer, R.id.row_list_container);
        assertFalse(builtInRows.getChildAt(0).performLongClick());
        click(builtInRows, 0);
        assertFalse(viewer.findViewById(R.id.button_add_series).isEnabled());

        // A member copies it, then renames the copy (not built in: it has the member actions).
        longPress(schemes, 0, "Copy Scheme");
        assertEquals(Arrays.asList("Copy of IxlaVia App Users", "IxlaVia App Users"), texts(schemes));
        long copy = schemes.getItemIdAtPosition(0);
        assertEquals(scalar("select count(*) from byoRow where fk_scheme_rowid = 1"), scalar("select count(*) from byoRow where fk_scheme_rowid = ?", copy));
        assertEquals(Arrays.asList("Edit", "Rename", "Copy", "Delete"), longPress(schemes, 0, "Rename"));
        rename("My scheme");
        next(home);   // the renamed scheme shows in the detail pane and opens as a click would
        assertEquals("My scheme", ((TextView) home.findViewById(R.id.scheme_detail)).getText().toString());
        assertEquals(Arrays.asList("IxlaVia App Users", "My scheme"), texts(schemes));
        assertEquals(1, scalar("select count(*) from byoScheme where _id = ? and name = 'My scheme'", copy));

        // Its rows: copy the first, rename the copy, delete it again with its columns.
        longPress(schemes, 1, "Edit");
        SchemeEdit_Activity editor = start(SchemeEdit_Activity.class, next(home));
        ListView rows = list(editor, R.id.row_list_container);
        int rowCount = rows.getCount();
        longPress(rows, 0, "Copy");
        assertEquals("Copy of Generation", texts(rows).get(rowCount));
        long rowCopy = rows.getItemIdAtPosition(rowCount);
        assertEquals(scalar("select count(*) from byoColumn where fk_row_rowid = ?", rows.getItemIdAtPosition(0)),
                scalar("select count(*) from byoColumn where fk_row_rowid = ?", rowCopy));
        longPress(rows, rowCount, "Rename");
        rename("Renamed row");
        assertEquals(1, scalar("select count(*) from byoRow where _id = ? and name = 'Renamed row' and fk_scheme_rowid = ?", rowCopy, copy));
        longPress(rows, rowCount, "Delete");
        assertEquals(rowCount, rows.getCount());
        assertEquals(0, scalar("select count(*) from byoRow where _id = ?", rowCopy) + scalar("select count(*) from byoColumn where fk_row_rowid = ?", rowCopy));

        // A series added to the first row's axis, its type (measure) and line colour changed; the
        // preview saves it and draws the column again.
        click(rows, 0);
        ListView series = list(editor, R.id.column_pane_container);
        int seriesCount = series.getCount();
        editor.findViewById(R.id.button_add_series).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(seriesCount + 1, series.getCount());
        long added = series.getItemIdAtPosition(seriesCount);
        ((Spinner) editor.findViewById(R.id.spMeasure)).setSelection(2);   // "Generation instant", code 2
        TextView line = (TextView) editor.findViewById(R.id.txtLineColour);
        line.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        View hue = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        View satVal = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        long now = SystemClock.uptimeMillis();
        hue.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, hue.getHeight() / 2f, 0));
        satVal.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, satVal.getWidth(), 0, 0));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.valueOf(Color.CYAN), line.getTag());   // hue 180, full saturation and value
        editor.findViewById(R.id.toggle_preview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, scalar("select count(*) from byoSeries where _id = ? and type = 2 and lineColour = ?", added, Color.CYAN));
        ImageView preview = (ImageView) editor.findViewById(R.id.imageView1);
        await(() -> preview.getDrawable() != null);

        // Deleting the scheme removes it and its rows; deleting the team removes system and scheme.
        longPress(schemes, 1, "Delete");
        assertEquals(0, scalar("select count(*) from byoRow where fk_scheme_rowid = ?", copy));
        assertEquals(Arrays.asList("IxlaVia App Users"), texts(schemes));
        longPress(schemes, 0, "Delete");
        assertEquals(0, schemes.getCount());
        assertEquals(0, scalar("select count(*) from system") + scalar("select count(*) from byoScheme"));
    }
}
