/*
 * Public int arrays of attribute ids, one per styleable group. Java arrays are mutable, so any
 * writer changes them for all readers.
 */
package ui.style;

/**
 * Attribute id arrays of styleable declarations.
 */
public final class StyleAttrs {

    public static final int[] viewAttrs = {16843173, 16843551, 16844359, 2130968620, 2130968800};
    public static final int[] dimensionAttrs = {2130968746, 2130968747, 2130968748, 2130968749, 2130968750, 2130968751, 2130968752};
    public static final int[] textAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968744, 2130968753, 2130968754, 2130968755, 2130969010};
    public static final int[] frameAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    /**
     * Shares its first id with viewAttrs.
     */
    public static final int[] checkAttrs = {16843173, 16844052};

}
