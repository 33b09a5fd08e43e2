/*
 * A HashMap whose values are held through WeakValueRef, so a value can be garbage-collected while
 * its key stays until cleanup. put wraps each value in a ref that carries its key and is
 * registered on referenceQueue. expungeStaleEntries drains that queue and runs from put,
 * containsKey and entry iteration. get, put and remove unwrap refs back into values. entrySet and
 * values are views created lazily, and size counts through the entry set.
 */
package com.lanvavik.weishi.common.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WeakValueMap extends HashMap {
    /**
     * Package-private so WeakEntry can register its replacement refs on the same queue.
     */
    ReferenceQueue referenceQueue = new ReferenceQueue();
    /**
     * Set by the first entrySet() call; WeakEntrySet and WeakEntryIterator read the backing
     * entries through it.
     */
    Set hashEntrySet = null;

    private Set entrySetView = null;
    private transient Collection valuesView = null;

    private final Object dereference(WeakReference ref) {
        if (ref == null) {
            return null;
        }
        return ref.get();
    }

    final void expungeStaleEntries() {
        Object ref;
        while ((ref = referenceQueue.poll()) != null) {
            WeakValueRef v = (WeakValueRef) ref;
            // Removes the mapping only if it still holds this exact ref, so a key that was put
            // again keeps its newer value.
            if (super.get(v.key) == v) {
                super.remove(v.key);
            }
        }
    }

    public boolean containsKey(Object key) {
        expungeStaleEntries();
        return super.containsKey(key);
    }

    public boolean containsValue(Object value) {
        // The value is wrapped in an unqueued ref so that HashMap's comparison goes through
        // WeakValueRef.equals, by referent. A null value wraps to null and matches stored null
        // refs.
        return super.containsValue(WeakValueRef.wrap(value));
    }

    public Set entrySet() {
        if (entrySetView == null) {
            // The backing set is captured before the view is built, because the view iterates
            // hashEntrySet.
            hashEntrySet = super.entrySet();
            entrySetView = new WeakEntrySet(this);
        }

        return entrySetView;
    }

    public Object get(Object key) {
        // Returns null for an absent key, a null value or a collected value; get does not expunge.
        return dereference((WeakReference) super.get(key));
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public void putAll(Map m) {
        for (Object o : m.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            put(e.getKey(), e.getValue());
        }
    }

    public Object put(Object key, Object value) {
        expungeStaleEntries();
        // Returns the previous value if it is still reachable, otherwise null.
        return dereference((WeakValueRef)super.put(key, WeakValueRef.wrapWithQueue(key, value, referenceQueue)));
    }

    public Object remove(Object key) {
        return dereference((WeakReference) super.remove(key));
    }

    public int size() {
        // Goes through entrySet().size(), which expunges stale entries and then counts by
        // iterating.
        return entrySet().size();
    }

    public Collection values() {
        if (valuesView == null) {
            valuesView = new ValuesView(this);
        }

        return valuesView;
    }
}
