package android.support.v4.media;

import android.util.Log;

/**
 * Log helper: j_2.a(sb, description, " - onPause", tag) appends the description and the step to
 * the builder and logs the line as a warning under the tag.
 */
public class j_2 {
    public static void a(StringBuilder builder, String description, String step, String tag) {
        builder.append(description);
        builder.append(step);
        Log.w(tag, builder.toString());
    }
}
