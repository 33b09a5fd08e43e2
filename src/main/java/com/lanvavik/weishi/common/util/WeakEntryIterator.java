/*
 * Walks the WeakValueMap's backing entry set and wraps each raw entry in a WeakEntry. hasNext does
 * the fetch and caches the result in currentEntry; next returns it and clears it. Because of this,
 * repeated hasNext calls do not advance the iterator.
 */
package com.lanvavik.weishi.common.util;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

class WeakEntryIterator implements Iterator {
    final WeakEntrySet outer;
    Iterator entryIterator;
    WeakEntry currentEntry;

    WeakEntryIterator(WeakEntrySet outer) {
        this.outer = outer;
        this.entryIterator = this.outer.outer.hashEntrySet.iterator();
        currentEntry = null;
    }

    public boolean hasNext() {
        // an entry already fetched but not yet returned must not be skipped
        if (currentEntry != null) {
            return true;
        }

        if (this.entryIterator.hasNext()) {
            Map.Entry e = (Map.Entry)entryIterator.next();
            // The stored value is a WeakValueRef or null. Null refs and collected referents both
            // produce a null value, and such entries are yielded rather than skipped.
            WeakValueRef weakValueRef = (WeakValueRef)e.getValue();
            Object value = null;
            if (weakValueRef != null) {
                value = weakValueRef.get();

            }

            currentEntry = new WeakEntry(outer.outer, e, value);
            return true;
        }

        return false;
    }

    public Object next() {
        // Calling next without hasNext still works, because it fetches here.
        if (currentEntry == null) {
            if (!this.hasNext()) {
                throw new NoSuchElementException();
            }
        }

        Object e = currentEntry;
        currentEntry = null;
        return e;
    }

    public void remove() {
        // The backing iterator removes the entry it last fetched. Since hasNext fetches ahead, a
        // hasNext call between next and remove changes which entry is removed.
        this.entryIterator.remove();
    }
}
