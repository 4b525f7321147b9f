/*
 * Records alerts in the app database and shows them as one system notification per type.
 * raiseNotification creates a NotificationRecord for the type and text, then reads that type's
 * rows from getNotifications to fill the notification's text, inbox lines and count. The type
 * serves as both the notification id and the PendingIntent request code, so a newer alert of one
 * type replaces the earlier notification. Dismissing it broadcasts a cancel action that carries
 * the type, and clearByType marks that type's rows as deleted.
 */
package app.notify;

import app.energy.AppDatabase;
import app.energy.NotificationRecord;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.media.h_2;
import android.support.v4.media.k_2;

import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.R;
import au.id.mcdonalds.ixlavia.notification.NotificationBroadcastReceiver;

/**
 * Helper class for raising alerts
 *
 */
public class NotificationHelper {


	private final ApplicationContext context;
	private final NotificationManager notificationManager;

	public NotificationHelper(ApplicationContext applicationContext) {
		this.context = applicationContext;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public boolean clearByType(int type) {
		context.logConditional("NotificationHelper", h_2.a("clear:", type), false);

		AppDatabase db = context.getRepository();

		ContentValues values = new ContentValues();
		values.put("FIELD_IS_DELETED", "TRUE");

		// Returns true when at least one row was updated; the where clause matches rows whose type
		// column equals the given number, for example type=3.
		return db.getDatabase().update("notification", values, k_2.a("type=").append(String.valueOf(type)).toString(), null) > 0;
	}

	@SuppressLint("NewApi")
	public void raiseNotification(String title, String text, int type) {

		context.logInfo("NotificationHelper", "Raising Notification: "+title+":"+text+":"+type);

		AppDatabase db = new AppDatabase(context);
		new NotificationRecord(db, String.valueOf(type), text);

		Notification.Builder builder = new Notification.Builder(context)
		.setSmallIcon(R.drawable.ixlavia_icon)
		.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
		.setContentTitle(title);

		/// Set up content cancel intent
		Intent contentCancelIntent = new Intent(context, NotificationBroadcastReceiver.class);
		contentCancelIntent.setAction("au.id.mcdonalds.ixlavia.notification.CANCELLED");
		contentCancelIntent.putExtra("EXTRA_TYPE", type);

		PendingIntent actionPendingIntent;
		// FLAG_IMMUTABLE exists only from API 23, so older devices pass FLAG_CANCEL_CURRENT alone.
		// Using the type as the request code gives one pending intent per type, and
		// FLAG_CANCEL_CURRENT replaces any earlier one for that type.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			actionPendingIntent  = PendingIntent.getBroadcast(context, type, contentCancelIntent,  PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		} else {		
			actionPendingIntent  = PendingIntent.getBroadcast(context, type, contentCancelIntent,  PendingIntent.FLAG_CANCEL_CURRENT);
		}
		builder.setDeleteIntent(actionPendingIntent);

		Notification.InboxStyle inboxStyle = new Notification.InboxStyle();

		Cursor c;
		try {
			c = db.getNotifications(String.valueOf(type));
			// One row shows its own text as the content text; zero or several rows show the
			// generic expand prompt instead.
			if (c.getCount() == 1)
				builder.setContentText(c.getString(c.getColumnIndexOrThrow("text")));
			else
				builder.setContentText("Multiple alerts... expand to see all");

			// Adds each row from the cursor's current position onward as an inbox line, but the
			// inbox style is attached only when there are two or more rows.
			while(!c.isAfterLast()) {
				inboxStyle.addLine(c.getString(c.getColumnIndexOrThrow("text")));
				c.moveToNext();
			}
			if (c.getCount() > 1) {
				builder.setStyle(inboxStyle);
			}
			// The number shown on the notification equals the count of rows returned for this
			// type.
			builder.setNumber(c.getCount());
			c.close();

		} catch (Exception e) {
			// A failure while reading the cursor is only logged, and the notification is still
			// posted with whatever the builder holds so far.
			context.logError("NotificationHelper", "NotificationHelper Error", e);
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels exist only from Android O, where a notification needs a channel id and the
			// channel itself; creating an existing channel again only refreshes its name.
			notificationManager.createNotificationChannel(new NotificationChannel("ixlavia_alerts_01", "IxlaVia alerts", NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId("ixlavia_alerts_01");
		}
		try {
			// The type is the notification id, so a second alert of the same type updates the
			// existing notification instead of adding another one.
			notificationManager.notify(type, builder.build());
		} catch (Exception e) {
			context.logError("NotificationHelper", "NotificationManager Error", e);
		}
	}

}
