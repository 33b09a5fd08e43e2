/*
 * Iterates a WeakValueMap's values by walking its entry set and unwrapping each WeakEntry. A value
 * that has already been collected comes back as null. remove goes through the entry iterator and
 * so drops the whole mapping.
 */
package com.lanvavik.weishi.common.util;

import java.util.Iterator;

class ValuesIterator implements Iterator {
    final ValuesView outer;

    private Iterator entryIterator;

    ValuesIterator(ValuesView outer) {
        this.outer = outer;
        // outer.outer is the map. Its entrySet() is a WeakEntrySet, whose iterator expunges stale
        // entries first.
        this.entryIterator = this.outer.outer.entrySet().iterator();
    }

    @Override
    public boolean hasNext() {
        return entryIterator.hasNext();
    }

    @Override
    public Object next() {
        return ((WeakEntry)entryIterator.next()).getValue();
    }

    @Override
    public void remove() {
        entryIterator.remove();
    }
}
