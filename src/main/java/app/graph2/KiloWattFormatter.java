/*
 * A Format that shows a Number divided by 1000 with one decimal, logging each input at debug
 * level.
 */
package app.graph2;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class KiloWattFormatter extends Format {

    public KiloWattFormatter() {
    }

    private static final DecimalFormat decimalFormat = new DecimalFormat("0.0");

    @Override
    public StringBuffer format(Object object,
                               StringBuffer buffer, FieldPosition field) {
        // Any Number is accepted; any other object throws ClassCastException.
        float value = ((Number) object).floatValue();

        Log.d("KiloWattFormatter", "object = " + object.toString());

        // For example, 1530 divided by 1000 is 1.53, which prints as 1.5; DecimalFormat rounds
        // half-even.
        buffer.append(decimalFormat.format(value / 1000.0f));
        buffer.append("");
        return buffer;
    }

    @Override
    public Object parseObject(String string, ParsePosition position) {
        return null;
    }

}
