/*
 * Formats a Number as a short string with an SI suffix. While its magnitude is strictly above 1000
 * the value is divided by 1000, up to five times, taking k, M, G, T and then P. The result is
 * printed with two decimals below 10, one decimal below 100, and none otherwise.
 */
package app.graph2;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class SiNumberFormat extends Format {

    private static final DecimalFormat wholeFormat = new DecimalFormat("0");
    private static final DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
    private static final DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    @Override
    public StringBuffer format(Object object, StringBuffer buffer, FieldPosition position) {
        // Anything that is not a Number throws ClassCastException here. floatValue keeps only
        // about seven significant digits, so large longs are rounded before scaling.
        float rawSiValue = ((Number)object).floatValue();
        String units = "";
        // Example: 1500000 becomes 1500 with k, then 1.5 with M, and prints "1.50M". Exactly 1000
        // is not scaled and prints "1000".
        if (rawSiValue>1000 || rawSiValue<-1000) {
            rawSiValue = rawSiValue / 1000;
            units = "k";
        }
        if (rawSiValue>1000 || rawSiValue<-1000) {
            rawSiValue = rawSiValue / 1000;
            units = "M";
        }
        if (rawSiValue>1000 || rawSiValue<-1000) {
            rawSiValue = rawSiValue / 1000;
            units = "G";
        }
        if (rawSiValue>1000 || rawSiValue<-1000) {
            rawSiValue = rawSiValue / 1000;
            units = "T";
        }
        if (rawSiValue>1000 || rawSiValue<-1000) {
            rawSiValue = rawSiValue / 1000;
            units = "P";
        }
        // Only an input of zero reaches this branch, and it prints "0" with no decimals and no
        // suffix.
        if (rawSiValue==0) {
            buffer.append("0");
        } else if (rawSiValue<10 && rawSiValue > -10) {
            buffer.append(twoDecimalFormat.format(rawSiValue));
            buffer.append(units);
        } else if (rawSiValue<100 && rawSiValue > -100) {
            buffer.append(oneDecimalFormat.format(rawSiValue));
            buffer.append(units);
        } else {
            buffer.append(wholeFormat.format(rawSiValue));
            buffer.append(units);
        }
        return buffer;
    }

    @Override
    public Object parseObject(String string, ParsePosition position) {
        return null;
    }
}
