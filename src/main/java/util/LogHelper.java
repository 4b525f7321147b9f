package util;

import android.util.Log;

/**
 * Log helper: log(sb, description, " - updateGraph = ", path, tag) appends the description, the
 * step and its value to the builder and logs the line as a warning under the tag.
 */
public final class LogHelper {
    private LogHelper() {
    }

    public static void log(StringBuilder builder, String description, String step, String value, String tag) {
        builder.append(description);
        builder.append(step);
        builder.append(value);
        Log.w(tag, builder.toString());
    }
}
