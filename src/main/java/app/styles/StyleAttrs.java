/*
 * Holds two public constant arrays of styleable attribute ids, with two and seven entries; their
 * order is fixed here.
 */
package app.styles;

/**
 * Styleable attribute id arrays.
 */
public final class StyleAttrs {

    public static final int[] viewAttrs = new int[] {
            2130968799,
            2130968956
    };

    public static final int[] extraAttrs = new int[] {
            16842931,
            2130968807,
            2130968808,
            2130968809,
            2130968810,
            2130968811,
            2130968812
    };
}
