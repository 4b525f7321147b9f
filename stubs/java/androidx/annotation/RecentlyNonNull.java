// Stand-in for the Android SDK's compile-only androidx.annotation.RecentlyNonNull (it ships in the SDK's
// android.jar stubs, not in the runtime android-all jar or in the androidx.annotation artifact).
package androidx.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD})
public @interface RecentlyNonNull {
}
