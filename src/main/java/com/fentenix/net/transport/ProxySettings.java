/*
 * Reads the http.proxyHost and http.proxyPort system properties once, at class load, into
 * DEFAULT_PROXY. Later changes to them are not seen.
 */
package com.fentenix.net.transport;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * The device's configured HTTP proxy, or no proxy.
 */
public class ProxySettings {
    public static final Proxy DEFAULT_PROXY = build();

    private static Proxy build() {
        String host = System.getProperty("http.proxyHost");
        if (host == null || host.length() == 0) {
            return Proxy.NO_PROXY;
        }
        // A missing port becomes 80. A non-numeric port throws while the class initializes.
        int port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
    }
}
