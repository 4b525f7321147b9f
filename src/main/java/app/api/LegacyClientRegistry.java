/*
 * Holds only a static initializer that, when the class loads, builds a set backed by a WeakHashMap
 * without keeping any reference to it.
 */
package app.api;

import java.util.Collections;
import java.util.WeakHashMap;

@Deprecated
public abstract class LegacyClientRegistry {

    static {
        Collections.newSetFromMap(new WeakHashMap<>());
    }
}
