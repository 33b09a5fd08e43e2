/*
 * A live view of a WeakValueMap's values: size and contains delegate to the map, and iteration
 * goes through ValuesIterator.
 */
package com.lanvavik.weishi.common.util;

import java.util.AbstractCollection;
import java.util.Iterator;

class ValuesView extends AbstractCollection {
    final WeakValueMap outer;

    ValuesView(WeakValueMap outer) {
        super();
        this.outer = outer;
    }

    @Override
    public boolean contains(Object target) {
        // containsValue wraps the target in a WeakValueRef, so the stored refs are matched by
        // referent equality.
        return this.outer.containsValue(target);
    }

    @Override
    public Iterator iterator() {
        return new ValuesIterator(this);
    }

    @Override
    public int size() {
        return this.outer.size();
    }
}
