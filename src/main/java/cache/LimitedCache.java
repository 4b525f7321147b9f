/*
 * Wraps another Cache and counts down its hits. size() loads delegate.size() into remaining, each
 * non-null get lowers it by one, and once it reaches 0, get returns null and countFor returns 0
 * without asking the delegate. Every mutating call resets remaining to null, which lifts the limit
 * until size() is called again. Example: size() gives 2 and two hits follow, so a third get
 * returns null and size() now reports 0.
 */
package cache;

import java.util.Set;

import store.Cache;
import store.CacheEntry;
import store.CacheKey;

public class LimitedCache implements Cache {
    private Cache delegate;
    /**
     * Null means no limit is armed, and get and countFor then pass straight through to the
     * delegate.
     */
    private Integer remaining;

    public LimitedCache(Cache delegate) {
        this.delegate=delegate;
    }

    @Override
    public boolean add(CacheEntry cacheEntry) {
        remaining=null;
        return delegate.add(cacheEntry);
    }

    @Override
    public boolean remove(CacheEntry cacheEntry) {
        remaining=null;
        return delegate.remove(cacheEntry);
    }

    @Override
    public void replace(CacheEntry oldCacheEntry, CacheEntry newCacheEntry) {
        remaining=null;
        delegate.replace(oldCacheEntry,newCacheEntry);
    }

    @Override
    public void evict(CacheEntry cacheEntry) {
        remaining=null;
        delegate.evict(cacheEntry);
    }

    @Override
    public CacheEntry findByName(String key) {
        return delegate.findByName(key);
    }

    @Override
    public CacheEntry get(CacheKey cacheKey) {
        if (remaining != null && remaining == 0)
            return null;
        CacheEntry retval = delegate.get(cacheKey);
        if (retval != null) {
            if (remaining != null) {
                // Only hits consume the count; misses leave it unchanged.
                remaining = remaining - 1;
            }
            return retval;
        } else {
            return retval;
        }
    }

    @Override
    public void store(CacheEntry cacheEntry) {
        remaining = null;
        delegate.store(cacheEntry);
    }

    @Override
    public void clear() {
        remaining = null;
        delegate.clear();
    }

    @Override
    public Long getTimestamp(CacheKey cacheKey) {
        return delegate.getTimestamp(cacheKey);
    }

    @Override
    public Set getKeys(CacheKey cacheKey) {
        return delegate.getKeys(cacheKey);
    }

    @Override
    public int countFor(CacheKey cacheKey) {
        if (remaining != null && remaining == 0)
            return 0;
        else
            return delegate.countFor(cacheKey);
    }

    @Override
    public int size() {
        // Once get has consumed hits, this returns the counted-down value, not the delegate's
        // current size.
        if (remaining == null) {
            remaining = delegate.size();
        }
        return remaining;
    }
}
