/*
 * Writes application log entries to the appLog table, but only while the
 * prefGlobal_EnableApplicationLog preference is on. After each insert it posts an UpdateEvent so
 * that listeners can refresh. Exceptions are flattened into a text detail containing the message
 * and stack frames. They also always go to Android's Log.e, whatever the preference.
 */
package app.energy;

import android.content.ContentValues;
import android.provider.BaseColumns;
import android.util.Log;

import au.id.mcdonalds.ixlavia.ApplicationContext;
import app.event.UpdateEvent;
import app.model.UpdateRequest;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

/**
 * Projection used by AppDatabase.getAppLogCursor.
 */
public class AppLog {
    public static final String[] logColumns = {
            BaseColumns._ID,
            "timestamp",
            "tag",
            "message",
            "detail",
    };

    /**
     * The detail is the exception message, a space, and then one stack frame per line. A null
     * message appends the text "null".
     */
    public void logException(AppDatabase aAppDatabase, String aTag, String aMessage,
            Exception aException) {
        StringBuilder trace = new StringBuilder();
        trace.append(aException.getMessage());
        trace.append(" ");
        StackTraceElement[] stackTrace = aException.getStackTrace();
        StringBuilder stackText = new StringBuilder();
        if (stackTrace != null) {
            for (StackTraceElement element : stackTrace) {
                stackText.append(element.toString());
                stackText.append("\n");
            }
        }

        trace.append(stackText.toString());

        insertLog(aAppDatabase, aTag, aMessage, trace.toString());
        Log.e(aTag, aMessage, aException);
    }

    /**
     * The preference defaults to false, so nothing is stored until it is enabled. A timestamp
     * looks like 20240131 14:05:09 in this pattern. Passing an empty detail leaves that column
     * unset, while a null detail throws at isEmpty.
     */
    public void insertLog(AppDatabase aAppDatabase, String aTag, String aMessage, String aDetail) {
        if (Boolean.valueOf(aAppDatabase.getContext().prefs
                .getBoolean("prefGlobal_EnableApplicationLog", false)).booleanValue()) {
            ContentValues values = new ContentValues();
            values.put("timestamp", new DateTime().toString("yyyyMMdd HH:mm:ss"));
            values.put("tag", aTag);
            values.put("message", aMessage);
            if (!aDetail.isEmpty()) {
                values.put("detail", aDetail);
            }
            aAppDatabase.getDatabase().insert("appLog", null, values);
            EventBus.getDefault().post(new UpdateEvent(new UpdateRequest(0)));
        }
    }

    /**
     * Goes through the singleton context's repository with an empty detail, so the entry has no
     * detail column.
     */
    public void logMessage(String aTag, String aMessage) {
        insertLog(ApplicationContext.getInstance().getRepository(), aTag, aMessage, "");
    }
}
