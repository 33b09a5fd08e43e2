package com.lanvavik.weishi.common.model;

/**
 * 对共享实例的静态转发
 */
public class Logger {

    /**
     * verbose rebuilds the shared instance if it is null, while the other levels skip the call.
     */
    private static de.a.a.c logger;

    static {
        logger = new de.a.a.c();
    }

    public static void verbose(Object msg) {
        if (logger == null) {
            logger = new de.a.a.c();
        }
        logger.a(msg);
    }

    public static void debug(Object msg) {
        if (logger != null) {
            logger.b(msg);
        }
    }

    public static void info(Object msg) {
        if (logger != null) {
            logger.c(msg);
        }
    }

    public static void error(Object msg) {
        if (logger != null) {
            logger.d(msg);
        }
    }
}
