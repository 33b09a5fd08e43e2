package com.fentenix.net.transport;

/**
 * How pay requests reach the server; NeverTry until a first request finds a way.
 */
public enum TransportMode {
    NeverTry, Direct, ViaProxy
}
