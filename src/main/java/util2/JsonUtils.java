/*
 * Writes a HashMap of String keys and String values as a JSON object into a StringBuilder, passing
 * both keys and values through escapeJson.
 */
package util2;

import androidx.annotation.RecentlyNonNull;

import java.util.HashMap;
import java.util.Iterator;

public class JsonUtils {
    public static void appendJsonMap(@RecentlyNonNull StringBuilder stringBuilder, @RecentlyNonNull HashMap values) {
        stringBuilder.append("{");

        boolean start = true;
        // Pairs come out in HashMap iteration order, separated by commas, and an empty map gives
        // {}.
        for (Iterator iter = values.keySet().iterator(); iter.hasNext(); ) {
            if (!start)
                stringBuilder.append(",");

            String key = (String) iter.next();
            // A value that is not a String throws ClassCastException here. A null value is written
            // as the bare literal null.
            String value = (String) values.get(key);
            stringBuilder.append("\"");
            stringBuilder.append(escapeJson(String.valueOf(key)));
            stringBuilder.append("\":");
            if (value == null) {
                stringBuilder.append("null");
            } else {
                stringBuilder.append("\"");
                stringBuilder.append(escapeJson(value));
                stringBuilder.append("\"");
            }
            start = false;
        }
        stringBuilder.append("}");
    }

    private static String escapeJson(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                // Control characters become four-digit hex escapes. For newline, 0x0A OR 0x10000
                // is 0x1000a, whose hex text "1000a" minus its first digit gives "000a", written
                // after a backslash and u.
                out.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
            } else {
                // Characters from 0x20 upward, including non-ASCII ones, pass through unchanged.
                out.append(c);
            }
        }
        return out.toString();
    }
}
