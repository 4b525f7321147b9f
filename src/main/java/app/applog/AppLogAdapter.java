/*
 * Binds rows of an app log cursor to inflated applog_row views for a list. Each row's timestamp
 * text is parsed with the full date-time pattern but shown as time only. The detail column decides
 * whether the detail view is visible and whether the message gets a trailing ellipsis.
 */
package app.applog;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import au.id.mcdonalds.ixlavia.R;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

class AppLogAdapter extends CursorAdapter {

    private final DateTimeFormatter dateTimeFormat = DateTimeFormat.forPattern("yyyyMMdd HH:mm:ss");
    private final DateTimeFormatter timeFormat = DateTimeFormat.forPattern("HH:mm:ss");

	public AppLogAdapter(Context applicationContext, Cursor cursor, int noFlags) {
		super(applicationContext, cursor, noFlags);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
        TextView tvDateTime = (TextView) view.findViewById(R.id.tvDateTime);
        TextView tvTag = (TextView)  view.findViewById(R.id.tvTag);
        TextView tvMessage = (TextView)  view.findViewById(R.id.tvMessage);
        TextView tvDetail = (TextView)  view.findViewById(R.id.tvDetail);

        String timestamp = cursor.getString(cursor.getColumnIndexOrThrow("timestamp"));
        // The stored text has to match yyyyMMdd HH:mm:ss and only its hour, minute and second are
        // shown, so a value ending in 13:05:09 displays as 13:05:09; text that does not match
        // makes parseDateTime throw.
        tvDateTime.setText(dateTimeFormat.parseDateTime(timestamp).toString(timeFormat));
        tvTag.setText(cursor.getString(cursor.getColumnIndexOrThrow("tag")));
        tvMessage.setText(cursor.getString(cursor.getColumnIndexOrThrow("message")));
        String detail = cursor.getString(cursor.getColumnIndexOrThrow("detail"));

        // Row views are recycled, so both branches set visibility; without the GONE branch, a row
        // with no detail could keep the visible detail of a row bound earlier.
        if (detail != null) {
            tvMessage.setText(tvMessage.getText() + "...");
            tvDetail.setText(detail);
            tvDetail.setVisibility(View.VISIBLE);
        } else {
            tvDetail.setVisibility(View.GONE);
        }
	}

	@Override
	public View newView(Context applicationContext, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(applicationContext);
		// attachToRoot is false because the list adds the returned view itself, while passing
		// parent still lets the row's layout params apply.
		return inflater.inflate(R.layout.applog_row, parent, false);
	}

}
