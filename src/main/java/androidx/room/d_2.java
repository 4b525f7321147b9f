/*
 * Encodes several enumerations as plain ints: each family's values are the ordinals 1..n, built by
 * t(), cached lazily in a static array and handed out as a clone. Switch tables turn an ordinal
 * into a stored int code or a date or time pattern string, and lookups go back by scanning a
 * family's ordinals until the table output matches, throwing IllegalArgumentException when none
 * does, while string lookups fall back to a fixed default ordinal. Ordinal 0, or any ordinal a
 * table lacks, reaches throw null, which raises NullPointerException.
 */
package androidx.room;

import android.support.v4.media.h_2;

public class d_2 {
	/**
	 * Each cache stays null until its getter first runs, then holds 1..n; the length passed to t()
	 * there fixes how many values the family has.
	 */
	public static int[] a;
	public static int[] b;
	public static int[] c;
	public static int[] d;
	public static int[] e;
	public static int[] f;
	public static int[] g;
	public static int[] h;
	public static int[] i;
	public static int[] j;
	public static int[] k;
	public static int[] l;
	public static int[] m;
	public static int[] n;
	public static int[] o;
	public static int[] p;
	public static int[] q;

	/**
	 * Compares s with the n0 pattern of each ordinal in the three-value family from d():
	 * A("MM/dd/yyyy") returns 2. A null or unknown s matches nothing and falls back to z(), which
	 * is ordinal 1.
	 */
	public static int A(String s) {
		for (int value : au$id$mcdonalds$ixlavia$Globals$LongDateFormat$s$values()) {
			if (n0(value).equals(s)) {
				return value;
			}
		}
		return z();
	}

	public static String B(int i) {
		return n0(i);
	}

	public static int C(int i) {
		return s0(i);
	}

	/**
	 * Reverse of t0 over the eleven ordinals of e(): D(15) returns 3 and D(40) returns 10, while a
	 * code t0 never yields, such as 12, throws IllegalArgumentException.
	 */
	public static int D(int i) {
		for (int value : au$id$mcdonalds$ixlavia$Globals$PeriodMode$s$values()) {
			if (t0(value) == i) {
				return value;
			}
		}
		throw new IllegalArgumentException(h_2.a("Invalid PeriodMode value: ", i));
	}

	public static int E(int i) {
		return t0(i);
	}

	public static int F(int i) {
		return B0(i);
	}

	public static int G(int i) {
		return C0(i);
	}

	/**
	 * Reverse of u0 over the seventeen ordinals of f(); the codes have gaps, so H(8) returns 7 but
	 * H(2) or H(7) throws IllegalArgumentException.
	 */
	public static int H(int i) {
		for (int value : au$id$mcdonalds$ixlavia$Globals$IxlaviaAlertType$s$values()) {
			if (u0(value) == i) {
				return value;
			}
		}
		throw new IllegalArgumentException(h_2.a("Invalid IxlaviaAlertType value: ", i));
	}

	public static int I(int i) {
		return u0(i);
	}

	public static int J(int i) {
		for (int value : au$id$mcdonalds$ixlavia$Globals$ShortDateFormat$s$values()) {
			if (v0(value) == i) {
				return value;
			}
		}
		throw new IllegalArgumentException(h_2.a("Invalid ShortDateFormat value: ", i));
	}

	/**
	 * J(10) resolves to ordinal 1, the fallback for L.
	 */
	public static int K() {
		return J(10);
	}

	/**
	 * Like A but with o0 patterns, so L("dd-MMM") returns 3 and an unmatched string returns 1.
	 */
	public static int L(String s) {
		for (int value : au$id$mcdonalds$ixlavia$Globals$ShortDateFormat$s$values()) {
			if (o0(value).equals(s)) {
				return value;
			}
		}
		return K();
	}

	public static String M(int i) {
		return o0(i);
	}

	public static int N(int i) {
		return v0(i);
	}

	public static int O(int i) {
		for (int value : au$id$mcdonalds$ixlavia$Globals$ShortMonthFormat$s$values()) {
			if (w0(value) == i) {
				return value;
			}
		}
		throw new IllegalArgumentException(h_2.a("Invalid ShortMonthFormat value: ", i));
	}

	/**
	 * O(20) resolves to ordinal 2, so this family's fallback is its second value, not its first.
	 */
	public static int P() {
		return O(20);
	}

	/**
	 * Matches p0 patterns over the four ordinals of h(): Q("MMM-yy") returns 4, anything unmatched
	 * returns 2.
	 */
	public static int Q(String s) {
		for (int value : au$id$mcdonalds$ixlavia$Globals$ShortMonthFormat$s$values()) {
			if (p0(value).equals(s)) {
				return value;
			}
		}
		return P();
	}

	public static String R(int i) {
		return p0(i);
	}

	public static int S(int i) {
		return w0(i);
	}

	public static int T(int i) {
		for (int value : au$id$mcdonalds$ixlavia$Globals$TimeFormat$s$values()) {
			if (x0(value) == i) {
				return value;
			}
		}
		throw new IllegalArgumentException(h_2.a("Invalid TimeFormat value: ", i));
	}

	public static int U() {
		return T(10);
	}

	/**
	 * Matches q0 patterns over the two ordinals of j(); "h:mma" gives 2, anything else gives 1.
	 */
	public static int V(String s) {
		for (int value : au$id$mcdonalds$ixlavia$Globals$TimeFormat$s$values()) {
			if (q0(value).equals(s)) {
				return value;
			}
		}
		return U();
	}

	public static String W(int i) {
		return q0(i);
	}

	public static int X(int i) {
		return x0(i);
	}

	public static int Y(int i) {
		for (int value : au$id$mcdonalds$ixlavia$Globals$WidgetType$s$values()) {
			if (y0(value) == i) {
				return value;
			}
		}
		throw new IllegalArgumentException(h_2.a("Invalid WidgetType value: ", i));
	}

	public static int Z(int i) {
		return y0(i);
	}

	/**
	 * A0 maps each ordinal from 1 to 5 to 0, so this only acts as a range check.
	 */
	public static int a0(int i) {
		return A0(i);
	}

	/**
	 * Each values method clones the shared cache so a caller writing into the array cannot change
	 * later lookups.
	 */
	public static int[] au$id$mcdonalds$ixlavia$Globals$ContextMenuItems$s$values() {
		return (int[]) a().clone();
	}

	public static int[] au$id$mcdonalds$ixlavia$Globals$KeepScreenOn$s$values() {
		return (int[]) b().clone();
	}

	public static int[] au$id$mcdonalds$ixlavia$Globals$LiveFeedType$s$values() {
		return (int[]) c().clone();
	}

	public static int[] au$id$mcdonalds$ixlavia$Globals$LongDateFormat$s$values() {
		return (int[]) d().clone();
	}

	public static int[] au$id$mcdonalds$ixlavia$Globals$PeriodMode$s$values() {
		return (int[]) e().clone();
	}

	public static int[] au$id$mcdonalds$ixlavia$Globals$IxlaviaAlertType$s$values() {
		return (int[]) f().clone();
	}

	public static int[] au$id$mcdonalds$ixlavia$Globals$ShortDateFormat$s$values() {
		return (int[]) g().clone();
	}

	public static int[] au$id$mcdonalds$ixlavia$Globals$ShortMonthFormat$s$values() {
		return (int[]) h().clone();
	}

	public static int[] au$id$mcdonalds$ixlavia$Globals$SystemSearchType$s$values() {
		return (int[]) i().clone();
	}

	public static int[] au$id$mcdonalds$ixlavia$Globals$TimeFormat$s$values() {
		return (int[]) j().clone();
	}

	public static int[] au$id$mcdonalds$ixlavia$Globals$WidgetType$s$values() {
		return (int[]) k().clone();
	}

	public static int[] au$id$mcdonalds$ixlavia$byo$database$DBBYOAxis$BarRenderStyle$s$values() {
		return (int[]) l().clone();
	}

	public static int[] au$id$mcdonalds$ixlavia$byo$database$DBBYOAxis$Type$s$values() {
		return (int[]) m().clone();
	}

	public static int[] au$id$mcdonalds$ixlavia$byo$database$DBBYOColumn$IntadayTimeRangeType$s$values() {
		return (int[]) n().clone();
	}

	public static int[] au$id$mcdonalds$ixlavia$byo$database$DBBYOSeries$RendererType$s$values() {
		return (int[]) o().clone();
	}

	/**
	 * b0, d0, i0, k0 and l0 all return the zero-based position from s, e.g. 3 gives 2.
	 */
	public static int b0(int i) {
		return s(i);
	}

	/**
	 * Inverse of s over l(): c0(0) returns 1, c0(2) returns 3, and c0(3) throws
	 * IllegalArgumentException since l() holds three values.
	 */
	public static int c0(int i) {
		for (int value : au$id$mcdonalds$ixlavia$byo$database$DBBYOAxis$BarRenderStyle$s$values()) {
			if (s(value) == i) {
				return value;
			}
		}
		throw new IllegalArgumentException(h_2.a("Invalid BarRenderStyle value: ", i));
	}

	public static int[] com$androidplot$ui$widget$Widget$Rotation$s$values() {
		return (int[]) p().clone();
	}

	public static int[] com$androidplot$xy$StepMode$s$values() {
		return (int[]) q().clone();
	}

	public static int d0(int i) {
		return s(i);
	}

	public static int e0(int i) {
		return z0(i);
	}

	/**
	 * z0 is the identity on 1..4, so f0(4) returns 4 while f0(0) or f0(5) throws
	 * IllegalArgumentException.
	 */
	public static int f0(int i) {
		for (int value : au$id$mcdonalds$ixlavia$byo$database$DBBYOAxis$Type$s$values()) {
			if (z0(value) == i) {
				return value;
			}
		}
		throw new IllegalArgumentException(h_2.a("Invalid Type value: ", i));
	}

	public static int g0(int i) {
		return z0(i);
	}

	/**
	 * Inverse of s over the two ordinals of n(): h0(1) returns 2.
	 */
	public static int h0(int i) {
		for (int value : au$id$mcdonalds$ixlavia$byo$database$DBBYOColumn$IntadayTimeRangeType$s$values()) {
			if (s(value) == i) {
				return value;
			}
		}
		throw new IllegalArgumentException(h_2.a("Invalid IntadayTimeRangeType value: ", i));
	}

	public static int i0(int i) {
		return s(i);
	}

	/**
	 * Inverse of s over the three ordinals of o(): j0(0) returns 1.
	 */
	public static int j0(int i) {
		for (int value : au$id$mcdonalds$ixlavia$byo$database$DBBYOSeries$RendererType$s$values()) {
			if (s(value) == i) {
				return value;
			}
		}
		throw new IllegalArgumentException(h_2.a("Invalid RendererType value: ", i));
	}

	public static int k0(int i) {
		return s(i);
	}

	public static int l0(int i) {
		return s(i);
	}

	// Maps a zero-based index to a context menu item, falling back to the first one.
	public static int v(int i) {
		int[] values = au$id$mcdonalds$ixlavia$Globals$ContextMenuItems$s$values();
		// With a() holding 31 values, v(0) gives 1 and v(30) gives 31; v(-1) and v(31) fail the
		// check and give 1.
		if (i >= 0 && i < values.length) {
			return values[i];
		}
		return 1;
	}

	/**
	 * Reverse of r0 over b(): w(9) returns 3, while w(2) throws IllegalArgumentException.
	 */
	public static int w(int i) {
		for (int value : au$id$mcdonalds$ixlavia$Globals$KeepScreenOn$s$values()) {
			if (r0(value) == i) {
				return value;
			}
		}
		throw new IllegalArgumentException(h_2.a("Invalid KeepScreenOn value: ", i));
	}

	/**
	 * Inverse of s over the four ordinals of c(): x(3) returns 4.
	 */
	public static int x(int i) {
		for (int value : au$id$mcdonalds$ixlavia$Globals$LiveFeedType$s$values()) {
			if (s(value) == i) {
				return value;
			}
		}
		throw new IllegalArgumentException(h_2.a("Invalid LiveFeedType value: ", i));
	}

	/**
	 * Reverse of s0 over d(): y(20) returns 2.
	 */
	public static int y(int i) {
		for (int value : au$id$mcdonalds$ixlavia$Globals$LongDateFormat$s$values()) {
			if (s0(value) == i) {
				return value;
			}
		}
		throw new IllegalArgumentException(h_2.a("Invalid LongDateFormat value: ", i));
	}

	/**
	 * y(10) resolves to ordinal 1, the fallback used by A.
	 */
	public static int z() {
		return y(10);
	}

	public static int A0(int i) {
		switch (i) {
			case 1:
				return 0;
			case 2:
				return 0;
			case 3:
				return 0;
			case 4:
				return 0;
			case 5:
				return 0;
			default:
				throw null;
		}
	}

	/**
	 * Ordinals 3, 5, 6 and 8 get the codes 1 to 4 in that order; each other ordinal from 1 to 11
	 * gets 0.
	 */
	public static int B0(int i) {
		switch (i) {
			case 1:
				return 0;
			case 2:
				return 0;
			case 3:
				return 1;
			case 4:
				return 0;
			case 5:
				return 2;
			case 6:
				return 3;
			case 7:
				return 0;
			case 8:
				return 4;
			case 9:
				return 0;
			case 10:
				return 0;
			case 11:
				return 0;
			default:
				throw null;
		}
	}

	/**
	 * Only ordinals 5, 8 and 10 get non-zero codes, 1, 2 and 3; the rest of 1..11 get 0.
	 */
	public static int C0(int i) {
		switch (i) {
			case 1:
				return 0;
			case 2:
				return 0;
			case 3:
				return 0;
			case 4:
				return 0;
			case 5:
				return 1;
			case 6:
				return 0;
			case 7:
				return 0;
			case 8:
				return 2;
			case 9:
				return 0;
			case 10:
				return 3;
			case 11:
				return 0;
			default:
				throw null;
		}
	}

	/**
	 * Synchronized so that concurrent first calls build and store a single array; each getter down
	 * to q() follows this pattern with its own length.
	 */
	public static synchronized int[] a() {
		if (a == null) {
			a = t(31);
		}
		return a;
	}

	public static synchronized int[] b() {
		if (b == null) {
			b = t(3);
		}
		return b;
	}

	public static synchronized int[] c() {
		if (c == null) {
			c = t(4);
		}
		return c;
	}

	public static synchronized int[] d() {
		if (d == null) {
			d = t(3);
		}
		return d;
	}

	public static synchronized int[] e() {
		if (e == null) {
			e = t(11);
		}
		return e;
	}

	public static synchronized int[] f() {
		if (f == null) {
			f = t(17);
		}
		return f;
	}

	public static synchronized int[] g() {
		if (g == null) {
			g = t(3);
		}
		return g;
	}

	public static synchronized int[] h() {
		if (h == null) {
			h = t(4);
		}
		return h;
	}

	public static synchronized int[] i() {
		if (i == null) {
			i = t(5);
		}
		return i;
	}

	public static synchronized int[] j() {
		if (j == null) {
			j = t(2);
		}
		return j;
	}

	public static synchronized int[] k() {
		if (k == null) {
			k = t(5);
		}
		return k;
	}

	public static synchronized int[] l() {
		if (l == null) {
			l = t(3);
		}
		return l;
	}

	public static synchronized int[] m() {
		if (m == null) {
			m = t(4);
		}
		return m;
	}

	/**
	 * Names for ordinals 1 and 2; any other value throws NullPointerException.
	 */
	public static String m0(int i) {
		switch (i) {
			case 1:
				return "NONE";
			case 2:
				return "GENERATION";
			default:
				throw null;
		}
	}

	public static synchronized int[] n() {
		if (n == null) {
			n = t(2);
		}
		return n;
	}

	/**
	 * Patterns for the three ordinals of d(), which A and B use to go between strings and
	 * ordinals.
	 */
	public static String n0(int i) {
		switch (i) {
			case 1:
				return "dd/MM/yyyy";
			case 2:
				return "MM/dd/yyyy";
			case 3:
				return "dd-MMM-yyyy";
			default:
				throw null;
		}
	}

	public static synchronized int[] o() {
		if (o == null) {
			o = t(3);
		}
		return o;
	}

	public static String o0(int i) {
		switch (i) {
			case 1:
				return "dd/MM";
			case 2:
				return "MM/dd";
			case 3:
				return "dd-MMM";
			default:
				throw null;
		}
	}

	public static synchronized int[] p() {
		if (p == null) {
			p = t(4);
		}
		return p;
	}

	/**
	 * Four month-and-year patterns for the ordinals of h(), read by Q and R.
	 */
	public static String p0(int i) {
		switch (i) {
			case 1:
				return "MM/yyyy";
			case 2:
				return "MM/yy";
			case 3:
				return "MMM-yyyy";
			case 4:
				return "MMM-yy";
			default:
				throw null;
		}
	}

	public static synchronized int[] q() {
		if (q == null) {
			q = t(4);
		}
		return q;
	}

	/**
	 * A 24-hour pattern for ordinal 1 and a 12-hour pattern with an AM/PM marker for ordinal 2;
	 * read by V and W.
	 */
	public static String q0(int i) {
		switch (i) {
			case 1:
				return "HH:mm";
			case 2:
				return "h:mma";
			default:
				throw null;
		}
	}

	/**
	 * Only the first argument is checked for 0: r(1, 1) is true, r(0, 0) throws
	 * NullPointerException.
	 */
	public static boolean r(int i, int other) {
		if (i == 0) {
			throw null;
		}
		return i == other;
	}

	/**
	 * Gives 0, 1 and 9 for ordinals 1 to 3; w inverts it.
	 */
	public static int r0(int i) {
		switch (i) {
			case 1:
				return 0;
			case 2:
				return 1;
			case 3:
				return 9;
			default:
				throw null;
		}
	}

	// Turns a one-based ordinal into a zero-based index.
	public static int s(int i) {
		// 0 is rejected with NullPointerException before subtracting, so s(1) is 0 and s(4) is 3.
		if (i == 0) {
			throw null;
		}
		return i - 1;
	}

	public static int s0(int i) {
		switch (i) {
			case 1:
				return 10;
			case 2:
				return 20;
			case 3:
				return 30;
			default:
				throw null;
		}
	}

	// Builds the ordinals 1..length.
	public static int[] t(int length) {
		// t(3) gives {1, 2, 3}; t(0) gives an empty array, and a negative length throws
		// NegativeArraySizeException.
		int[] values = new int[length];
		for (int index = 0; index < length; index++) {
			values[index] = index + 1;
		}
		return values;
	}

	/**
	 * Codes are not in ordinal order: ordinal 3 gives 15 and ordinal 4 gives 11, so D scans the
	 * ordinals rather than relying on order.
	 */
	public static int t0(int i) {
		switch (i) {
			case 1:
				return 0;
			case 2:
				return 10;
			case 3:
				return 15;
			case 4:
				return 11;
			case 5:
				return 20;
			case 6:
				return 25;
			case 7:
				return 21;
			case 8:
				return 30;
			case 9:
				return 31;
			case 10:
				return 40;
			case 11:
				return 50;
			default:
				throw null;
		}
	}

	/**
	 * Throws NullPointerException for 0 and does nothing for any other value.
	 */
	public static void u(int i) {
		if (i == 0) {
			throw null;
		}
	}

	public static int u0(int i) {
		switch (i) {
			case 1:
				return 0;
			case 2:
				return 1;
			case 3:
				return 3;
			case 4:
				return 4;
			case 5:
				return 5;
			case 6:
				return 6;
			case 7:
				return 8;
			case 8:
				return 11;
			case 9:
				return 14;
			case 10:
				return 15;
			case 11:
				return 16;
			case 12:
				return 17;
			case 13:
				return 18;
			case 14:
				return 19;
			case 15:
				return 20;
			case 16:
				return 23;
			case 17:
				return 24;
			default:
				throw null;
		}
	}

	/**
	 * Codes 10, 20 and 30 for ordinals 1 to 3, read by N and inverted by J.
	 */
	public static int v0(int i) {
		switch (i) {
			case 1:
				return 10;
			case 2:
				return 20;
			case 3:
				return 30;
			default:
				throw null;
		}
	}

	public static int w0(int i) {
		switch (i) {
			case 1:
				return 10;
			case 2:
				return 20;
			case 3:
				return 30;
			case 4:
				return 40;
			default:
				throw null;
		}
	}

	public static int x0(int i) {
		switch (i) {
			case 1:
				return 10;
			case 2:
				return 20;
			default:
				throw null;
		}
	}

	public static int y0(int i) {
		switch (i) {
			case 1:
				return 10;
			case 2:
				return 20;
			case 3:
				return 30;
			case 4:
				return 40;
			case 5:
				return 50;
			default:
				throw null;
		}
	}

	/**
	 * Returns the ordinal itself for 1 to 4 and throws otherwise, so e0 and g0 act as range
	 * checks.
	 */
	public static int z0(int i) {
		switch (i) {
			case 1:
				return 1;
			case 2:
				return 2;
			case 3:
				return 3;
			case 4:
				return 4;
			default:
				throw null;
		}
	}
}
