/*
 * A Map.Entry handed out by WeakEntryIterator. It pairs a backing HashMap entry with the value
 * dereferenced when that entry was read, so the value stays strongly held while this object lives.
 * Equality and hashing use that held value, and setValue writes a fresh queued WeakValueRef back
 * into the backing entry.
 */
package com.lanvavik.weishi.common.util;

import java.util.Map;

class WeakEntry implements Map.Entry {
    final WeakValueMap outer;

    private Map.Entry entry;
    private Object value;

    WeakEntry(WeakValueMap outer, Map.Entry entry, Object value) {
        this.outer = outer;
        this.entry = entry;
        this.value = value;
    }

    private boolean objectsEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public boolean equals(Object other) {
        if (other instanceof Map.Entry) {
            Map.Entry otherEntry = (Map.Entry)other;
            // Compares against any Map.Entry by key and dereferenced value, so it can equal a
            // plain entry.
            return objectsEqual(entry.getKey(), otherEntry.getKey()) && objectsEqual(value, otherEntry.getValue());
        }

        return false;
    }

    public Object getKey() {
        return entry.getKey();
    }

    public Object getValue() {
        return value;
    }

    public int hashCode() {
        Object key = entry.getKey();
        int hash = key==null ? 0 : key.hashCode();
        // Uses the Map.Entry rule of key hash XOR value hash, so it agrees with the plain entries
        // it equals.
        hash ^= (value != null ? value.hashCode() : 0);
        return hash;
    }

    public Object setValue(Object other) {
        WeakValueRef weakValueRef;
        Object originalValue = value;
        value = other;

        // The new ref is registered on the map's referenceQueue, so expungeStaleEntries can later
        // drop this mapping once other is collected. A null other stores null in the backing
        // entry.
        weakValueRef = WeakValueRef.wrapWithQueue(getKey(), other, outer.referenceQueue);
        entry.setValue(weakValueRef);
        return originalValue;
    }
}
