/*
 * Routes registration and posting through EventBus.getDefault(), so every subscriber and poster
 * shares one bus; the typed post methods only narrow the argument type.
 */
package com.lanvavik.weishi.common.model;

import de.greenrobot.event.EventBus;

/**
 * 应用内的事件总线, 所有事件都经由默认的EventBus实例分发
 */
public class EventCenter {

    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * count 1 marks connected, 2 disconnected; title names the network type.
     */
    public static void postNetworkState(TitledCount state) {
        post(state);
    }

    /**
     * Posted like any other event, to subscribers of ToggleC.
     */
    public static void postConnectionState(ToggleC state) {
        post(state);
    }
}
