package ui.style;

import android.graphics.Paint;
import android.graphics.Rect;

public class TextMetrics {

    /**
     * Measures a text with the given paint. The height of the result
     * is taken from the font metrics instead of the glyph bounds.
     *
     * @param text  A text whose size you want to measure
     * @param paint A Paint needed to measure text size
     * @return Text size converted to Rect, or null when the text is null or empty
     */
    public static Rect measureText(final String text, final Paint paint) {
        final Rect bounds = new Rect();

        // if text is empty, there is nothing to measure
        if (text == null || text.length() == 0) {
            return null;
        }

        // get text bounds first
        paint.getTextBounds(text, 0, text.length(), bounds);

        // Only the bottom is replaced; top, left and right keep the glyph bounds.
        final int top = bounds.top;

        // bottom is the top plus the full font height
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so this is the full font height regardless of glyphs: ascent -20 and
        // descent 5 give 25, and a fractional sum is truncated.
        bounds.bottom = top + (int) (-metrics.ascent + metrics.descent);

        // finally return bounds
        return bounds;
    }
}
