/*
 * Static forwarding to the default EventBus, fetched when the class loads. verbose registers a
 * subscriber and fetches the default again if the field is null. debug unregisters, info posts and
 * error posts sticky, each skipping when the field is null. register, unregister and post call
 * straight through.
 */
package com.lanvavik.weishi.common.model;

import de.greenrobot.event.EventBus;

/**
 * 对共享实例的静态转发
 */
public class Logger {

    private static EventBus logger;

    static {
        logger = EventBus.getDefault();
    }

    public static void verbose(Object msg) {
        if (logger == null) {
            logger = EventBus.getDefault();
        }
        logger.register(msg);
    }

    public static void debug(Object msg) {
        if (logger != null) {
            logger.unregister(msg);
        }
    }

    public static void info(Object msg) {
        if (logger != null) {
            logger.post(msg);
        }
    }

    public static void error(Object msg) {
        if (logger != null) {
            logger.postSticky(msg);
        }
    }

    public static void register(Object subscriber) {
        logger.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        logger.unregister(subscriber);
    }

    public static void post(Object event) {
        logger.post(event);
    }
}
