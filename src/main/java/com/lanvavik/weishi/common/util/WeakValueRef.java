/*
 * A WeakReference that can carry its map key, so a reference polled from the queue can find its
 * mapping. Equality and hash use the current referent: two refs to equal objects are equal, and a
 * cleared ref hashes to 0.
 */
package com.lanvavik.weishi.common.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

class WeakValueRef extends WeakReference {
    Object key;

    /**
     * Used only by wrap for lookups; it has no key and no queue.
     */
    private WeakValueRef(Object referent) {
        super(referent);
    }

    private WeakValueRef(Object key, Object value, ReferenceQueue referenceQueue) {
        super(value, referenceQueue);
        this.key = key;
    }

    static WeakValueRef wrap(Object value) {
        // A null value gives a null ref, so the map stores null rather than a ref to nothing.
        return value == null ? null : new WeakValueRef(value);
    }

    static WeakValueRef wrapWithQueue(Object key, Object value, ReferenceQueue referenceQueue) {
        // Same null rule as wrap; non-null values get the key and the queue.
        return value == null ? null : new WeakValueRef(key, value, referenceQueue);
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof WeakValueRef)) {
            return false;
        }

        Object thisReferent = get();
        Object otherReferent = ((WeakValueRef)other).get();

        // Also covers two cleared refs, whose referents are both null.
        if (thisReferent == otherReferent) {
            return true;
        }

        if (thisReferent == null || otherReferent == null) {
            return false;
        }

        return thisReferent.equals(otherReferent);
    }

    public int hashCode() {
        Object referent = get();
        return referent == null ? 0 : referent.hashCode();
    }
}
