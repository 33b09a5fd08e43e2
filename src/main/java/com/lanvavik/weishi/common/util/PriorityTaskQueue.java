/*
 * Three unbounded queues keyed by priority: 1 is high, 2 is medium and 3 is low. Consumers poll
 * with a timeout, and poll serves the highest non-empty queue first.
 */
package com.lanvavik.weishi.common.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PriorityTaskQueue {
    private LinkedBlockingQueue lowPriorityQueue = new LinkedBlockingQueue();
    private LinkedBlockingQueue mediumPriorityQueue = new LinkedBlockingQueue();
    private LinkedBlockingQueue highPriorityQueue = new LinkedBlockingQueue();

    /**
     * Sizes are checked from highest priority down, and the first non-empty queue is polled. If
     * all three are empty, it waits on the high queue only. For example, with all queues empty, an
     * offer(3, x) during a 5 s wait is not seen: poll returns null after 5 s, and x is taken on
     * the next call.
     */
    public Object poll(long timeout, TimeUnit unit) throws InterruptedException{
        if (highPriorityQueue.size() > 0) {
            return highPriorityQueue.poll(timeout, unit);
        }

        if (mediumPriorityQueue.size() > 0) {
            return mediumPriorityQueue.poll(timeout, unit);
        }

        if (lowPriorityQueue.size() > 0) {
            return lowPriorityQueue.poll(timeout, unit);
        }

        return highPriorityQueue.poll(timeout, unit);
    }

    /**
     * A priority outside 1 to 3 matches no case, so the object is not queued.
     */
    public void offer(int pro, Object o) {
        switch (pro) {
            case 1:
                highPriorityQueue.add(o);
                break;
            case 2:
                mediumPriorityQueue.add(o);
                break;
            case 3:
                lowPriorityQueue.add(o);
                break;
        }
    }
}
