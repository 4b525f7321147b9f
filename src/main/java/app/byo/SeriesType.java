/*
 * Lists every chart series kind with a numeric code, a group number and an optional base name.
 * fromCode turns a stored code back into a constant, and getBaseName names the series a constant
 * builds on, falling back to its own name. Codes 0 to 112 each appear exactly once. Group numbers
 * do not repeat within the INTRA_, DAILY_ and DGROUP_ name families but do repeat across them:
 * INTRA_GEN_TOT, DAILY_GEN_TOT and DGROUP_GEN_TOTAL all use group 1.
 */
package app.byo;

public enum SeriesType {
    /**
     * Code 0 and group 0 belong to no family.
     */
    NONE(0, 0),
    // INTRADAY-based
    INTRA_GEN_TOT(1, 1),
    INTRA_GEN_INST(2, 2),
    INTRA_GEN_AVE(3, 3),
    INTRA_CON_TOT(4, 4),
    INTRA_CON_INST(5, 5),
    INTRA_CON_AVE(6, 6),
    INTRA_TEMP(7, 7),
    INTRA_EXT_1(8, 8),
    INTRA_EXT_2(9, 9),
    INTRA_EXT_3(10, 10),
    INTRA_EXT_4(11, 11),
    INTRA_EXT_5(12, 12),
    INTRA_EXT_6(13, 13),

    // DAILY-based
    DAILY_GEN_TOT(14, 1),
    DAILY_CON_TOT(15, 2),
    DAILY_GEN_30D_AVE(16, 3, "DAILY_GEN_TOT"),
    DAILY_CON_30D_AVE(17, 4, "DAILY_CON_TOT"),
    DAILY_EXT_1(18, 5),
    DAILY_EXT_2(19, 6),
    DAILY_EXT_3(20, 7),
    DAILY_EXT_4(21, 8),
    DAILY_EXT_5(22, 9),
    DAILY_EXT_6(23, 10),
    // GROUP-based
    DGROUP_GEN_TOTAL(24, 1),
    DGROUP_CON_TOTAL(25, 2),
    DGROUP_GEN_HIGH(26, 3),
    DGROUP_CON_HIGH(27, 4),
    DGROUP_GEN_AVE(28, 5),
    DGROUP_CON_AVE(29, 6),
    DGROUP_GEN_LOW(30, 7),
    DGROUP_CON_LOW(31, 8),
    DGROUP_DAYS(32, 9),
    INTRA_INSOL_POWER(33, 14),
    INTRA_INSOL_ENERGY(34, 15),
    DGROUP_GEN_ESTIMATE(35, 10),
    DGROUP_CON_ESITMATE(36, 11, "DGROUP_CON_TOTAL"),
    DAILY_GEN_ESTIMATE(37, 11),
    DAILY_CON_ESTIMATE(38, 12),
    /**
     * Code 112 sits out of order before code 39; fromCode matches by value, so declaration order
     * does not change any lookup.
     */
    DGROUP_GEN_INSOLATION(112, 12),
    DAILY_GEN_INSOLATION(39, 13),

    DAILY_IMPORT_PEAK(40, 14, "DAILY_CON_TOT"),
    DAILY_IMPORT_OFFPEAK(41, 15, "DAILY_CON_TOT"),
    DAILY_IMPORT_SHOULDER(42, 16, "DAILY_CON_TOT"),
    DAILY_IMPORT_HIGHSHOULDER(43, 17, "DAILY_CON_TOT"),
    DAILY_CON_SOLAR(44, 18, "DAILY_CON_TOT"),
    DGROUP_IMPORT_PEAK(45, 13, "DGROUP_CON_TOTAL"),
    DGROUP_IMPORT_OFFPEAK(46, 14, "DGROUP_CON_TOTAL"),
    DGROUP_IMPORT_SHOULDER(47, 15, "DGROUP_CON_TOTAL"),
    DGROUP_CON_SOLAR(48, 16, "DGROUP_CON_TOTAL"),
    INTRA_NET_POWER(49, 16),
    INTRA_NET_POWER_IMPORT(50, 17, "INTRA_NET_POWER"),
    INTRA_NET_POWER_EXPORT(51, 18, "INTRA_NET_POWER"),
    INTRA_NET_ENERGY(52, 19),
    DAILY_EXP_TOT(53, 19, "DAILY_GEN_TOT"),
    /**
     * DAILY_EXP_TOT names DAILY_GEN_TOT, and this entry names DAILY_EXP_TOT; getBaseName resolves
     * one step only, so this constant reports DAILY_EXP_TOT.
     */
    DAILY_EXP_30D_AVE(54, 20, "DAILY_EXP_TOT"),
    DAILY_IMPORT_TOT(55, 21),
    DAILY_NET_ENERGY_TOT(56, 22),
    DAILY_NET_ENERGY_EXPORT(57, 23, "DAILY_NET_ENERGY_TOT"),
    DAILY_NET_ENERGY_IMPORT(58, 24, "DAILY_NET_ENERGY_TOT"),
    DGROUP_EXP_TOT(59, 17, "DGROUP_GEN_TOTAL"),
    DGROUP_IMPORT_TOT(60, 18),
    DGROUP_NET_ENERGY_TOT(61, 19),
    DAILY_GEN_USED(62, 25, "DAILY_GEN_TOT"),
    DGROUP_GEN_USED(63, 20, "DGROUP_GEN_TOTAL"),
    INTRA_GEN_USED(64, 20, "INTRA_GEN_AVE"),
    INTRA_GEN_EXPORTED(65, 21, "INTRA_GEN_AVE"),
    INTRA_CON_SOLAR(66, 22, "INTRA_CON_AVE"),
    INTRA_CON_IMPORTED(67, 23, "INTRA_CON_AVE"),
    DAILY_EXP_VALUE(68, 26),

    /**
     * These name DAILY_IMPORT_VALUE, declared after them; base names are plain strings, so forward
     * references work, but renaming a constant does not update the strings that refer to it.
     */
    DAILY_IMPORT_PEAK_VALUE(69, 27, "DAILY_IMPORT_VALUE"),
    DAILY_IMPORT_OFFPEAK_VALUE(70, 28, "DAILY_IMPORT_VALUE"),
    DAILY_IMPORT_SHOULDER_VALUE(71, 29, "DAILY_IMPORT_VALUE"),
    DAILY_IMPORT_HIGHSHOULDER_VALUE(72, 30, "DAILY_IMPORT_VALUE"),
    DAILY_IMPORT_VALUE(73, 31),
    DAILY_SERVICE_CHARGE(74, 32, "DAILY_IMPORT_VALUE"),
    DAILY_NET_VALUE(75, 33),

    DGROUP_IMPORT_HIGHSHOULDER(76, 21, "DGROUP_CON_TOTAL"),
    DGROUP_IMPORT_PEAK_VALUE(77, 22, "DGROUP_CON_TOTAL"),
    DGROUP_IMPORT_OFFPEAK_VALUE(78, 23, "DGROUP_CON_TOTAL"),
    DGROUP_IMPORT_SHOULDER_VALUE(79, 24, "DGROUP_CON_TOTAL"),
    DGROUP_IMPORT_HIGHSHOULDER_VALUE(80, 25, "DGROUP_CON_TOTAL"),
    DGROUP_IMPORT_VALUE(81, 26, "DGROUP_NET_VALUE"),
    DGROUP_SERVICE_CHARGE(82, 27),
    DGROUP_EXP_VALUE(83, 28, "DGROUP_NET_VALUE"),
    DGROUP_NET_VALUE(84, 29),

    INTRA_CON_IMPORT_PEAK(85, 24, "INTRA_CON_AVE"),
    INTRA_CON_IMPORT_OFFPEAK(86, 25, "INTRA_CON_AVE"),
    INTRA_CON_IMPORT_SHOULDER(87, 26, "INTRA_CON_AVE"),
    INTRA_CON_IMPORT_PEAK_VALUE(88, 27, "INTRA_IMPORT_VALUE"),
    INTRA_CON_IMPORT_OFFPEAK_VALUE(89, 28, "INTRA_IMPORT_VALUE"),
    INTRA_CON_IMPORT_SHOULDER_VALUE(90, 29, "INTRA_IMPORT_VALUE"),
    INTRA_IMPORT_VALUE(91, 30),
    INTRA_EXPORT_VALUE(92, 31),
    INTRA_NET_VALUE(93, 32),
    INTRA_TOTAL_VALUE(94, 33),
    DAILY_IMPORT_COMPARE_VALUE(95, 34),
    DAILY_EXP_COMPARE_VALUE(96, 35),
    DGROUP_IMPORT_COMPARE_HIGHSHOULDER(97, 30, "DGROUP_CON_TOTAL"),
    DGROUP_IMPORT_COMPARE_PEAK_VALUE(98, 31, "DGROUP_CON_TOTAL"),
    DGROUP_IMPORT_COMPARE_OFFPEAK_VALUE(99, 32, "DGROUP_CON_TOTAL"),
    DGROUP_IMPORT_COMPARE_SHOULDER_VALUE(100, 33, "DGROUP_CON_TOTAL"),
    DGROUP_IMPORT_COMPARE_HIGHSHOULDER_VALUE(101, 34, "DGROUP_CON_TOTAL"),
    DGROUP_IMPORT_COMPARE_VALUE(102, 35),
    DGROUP_EXP_COMPARE_VALUE(103, 36),
    DGROUP_COMPARE_SERVICE_CHARGE(104, 37),
    DGROUP_NET_COMPARE_VALUE(105, 38),

    DAILY_IMPORT_COMPARE_PEAK_VALUE(106, 36, "DAILY_IMPORT_VALUE"),
    DAILY_IMPORT_COMPARE_OFFPEAK_VALUE(107, 37, "DAILY_IMPORT_VALUE"),
    DAILY_IMPORT_COMPARE_SHOULDER_VALUE(108, 38, "DAILY_IMPORT_VALUE"),
    DAILY_IMPORT_COMPARE_HIGHSHOULDER_VALUE(109, 39, "DAILY_IMPORT_VALUE"),
    DAILY_COMPARE_SERVICE_CHARGE(110, 40, "DAILY_IMPORT_VALUE"),
    DAILY_NET_COMPARE_VALUE(111, 41);

    /**
     * Number that fromCode maps back to a constant, so changing it changes what an already stored
     * value resolves to.
     */
    private final int code;
    /**
     * Position within the constant's name family, not unique across families.
     */
    private final int group;
    /**
     * Another constant's name as a string, or null when the series has no base.
     */
    private final String baseName;

    /**
     * Leaves baseName null, so getBaseName returns the constant's own name.
     */
    SeriesType(int code, int group){
        this(code, group, null);
    } // call the other constructor

    SeriesType(int code, int group, String baseName) {
        this.code = code;
        this.group = group;
        this.baseName = baseName;
    }

    /**
     * Linear scan in declaration order that returns the first constant with this code. For
     * example, 0 gives NONE and 113 throws IllegalArgumentException. Changing a code changes which
     * constant an existing int resolves to.
     */
    public static SeriesType fromCode(int code) {
        for(SeriesType e : values()) {
            if(e.code == code) return e;
        }
        throw new IllegalArgumentException("Invalid Type value: " + code);
    }

    public int getGroup () { return group; }
    public int getCode() {
        return code;
    }
    /**
     * DAILY_GEN_30D_AVE gives DAILY_GEN_TOT, and DAILY_GEN_TOT gives itself.
     */
    public String getBaseName() { return baseName != null ? baseName : toString(); }
}
