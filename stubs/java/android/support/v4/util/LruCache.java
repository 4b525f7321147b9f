/*
 * Stand-in for the old support library's android.support.v4.util.LruCache (com.android.support:support-v4
 * is not served), which com.birbit:android-priority-jobqueue 2.0.1 uses. It hands on to the served
 * androidx.collection.LruCache, which does the same work.
 */
package android.support.v4.util;

public class LruCache<K, V> extends androidx.collection.LruCache<K, V> {

    public LruCache(int maxSize) {
        super(maxSize);
    }
}
