/*
 * The entry-set view of a WeakValueMap, reading the backing HashMap entries through hashEntrySet.
 * Iteration expunges stale entries first and yields WeakEntry objects. size counts by iterating,
 * and WeakValueMap's size and isEmpty rely on it, so each call walks the whole map. remove works
 * through the map's get, containsKey and remove.
 */
package com.lanvavik.weishi.common.util;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class WeakEntrySet extends AbstractSet {
    final WeakValueMap outer;

    WeakEntrySet(WeakValueMap outer) {
        super();
        this.outer = outer;
    }

    /**
     * Sums key hash XOR ref hash over all entries. A ref hashes to its referent's hash, or 0 once
     * it is cleared.
     */
    public int hashCode() {
        int h = 0;
        Iterator i = outer.hashEntrySet.iterator();

        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry)i.next();
            WeakValueRef weakValueRef = (WeakValueRef)entry.getValue();
            if (weakValueRef != null) {
                Object key = entry.getKey();
                h += (key==null ? 0 : key.hashCode()) ^ weakValueRef.hashCode();
            } else {
                // A null value contributes just the key hash.
                Object key = entry.getKey();
                h += (key==null ? 0 : key.hashCode());
            }
        }

        return h;
    }

    public boolean isEmpty() {
        // Going through iterator() also expunges stale entries as a side effect.
        return !iterator().hasNext();
    }

    public Iterator iterator() {
        this.outer.expungeStaleEntries();
        return new WeakEntryIterator(this);
    }

    /**
     * Removes only when the map's current value for the key equals the given entry's value. A null
     * value matches only a key that is present with a null or collected value. For example, with
     * {a→x}, removing entry a→y returns false, while a→x removes a.
     */
    public boolean remove(Object rem) {
        boolean removed = false;

        if (rem instanceof Map.Entry) {
            Map.Entry removeEntry = (Map.Entry)rem;

            Object otherKey = removeEntry.getKey();
            Object otherValue = removeEntry.getValue();

            Object v = this.outer.get(otherKey);

            if (v == null) {
                if (otherValue == null && this.outer.containsKey(otherKey)) {
                    this.outer.remove(otherKey);
                    removed = true;
                }
            } else {
                if (v.equals(otherValue)) {
                    this.outer.remove(otherKey);
                    removed = true;
                }
            }
        }

        return removed;
    }

    /**
     * Counts by a full iteration after expunging; entries whose value reads as null are still
     * counted.
     */
    public int size() {
        int i = 0;
        Iterator iter = iterator();

        while (iter.hasNext()) {
            i++;
            iter.next();
        }

        return i;
    }
}
