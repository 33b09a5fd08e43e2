package com.lanvavik.weishi.common.xmpp;

/**
 * The one namespace shared by the app's own xmpp extensions and IQ queries.
 */
public class XmppNamespace {

    public final static String namespace = "urn:lanvavik:weishi";
}
