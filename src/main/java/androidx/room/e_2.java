package androidx.room;

import kotlin.KotlinVersion;

public class e_2 {
    /**
     * Returns the Kotlin version, or null if kotlin-stdlib is missing.
     */
    public static String a() {
        // Resolving KotlinVersion fails at runtime with an Error when the library is absent.
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
