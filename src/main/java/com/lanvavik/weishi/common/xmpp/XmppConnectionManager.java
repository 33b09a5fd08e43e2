package com.lanvavik.weishi.common.xmpp;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.ping.packet.Ping;

/**
 * Keeps the app's one XMPPConnection. connect only builds it for the given server and port and
 * registers the parsers of this package; the socket is opened later by XMPPConnection.connect().
 */
public class XmppConnectionManager {

    private static XmppConnectionManager instance;

    private XMPPConnection connection;

    public static synchronized XmppConnectionManager getInstance() {

        if (instance == null) {
            instance = new XmppConnectionManager();
        }
        return instance;
    }

    public synchronized void connect(String server, int port) {

        ProviderManager pm = ProviderManager.getInstance();
        pm.addExtensionProvider("call", XmppNamespace.namespace, new CallExtensionProvider());
        pm.addExtensionProvider("notify", XmppNamespace.namespace, new NotifyExtensionProvider());
        pm.addExtensionProvider("msg", XmppNamespace.namespace, new OfflineExtensionProvider());
        pm.addExtensionProvider("presence", XmppNamespace.namespace, new PresenceExtensionProvider());
        pm.addExtensionProvider(QuestionExtension.elementName, QuestionExtension.namespace, new QuestionExtensionProvider());
        pm.addIQProvider("ping", "urn:xmpp:ping", Ping.class);

        ConnectionConfiguration config = new ConnectionConfiguration(server, port);
        config.setReconnectionAllowed(true);
        connection = new XMPPConnection(config);
    }

    public synchronized XMPPConnection getConnection() {

        return connection;
    }

    public synchronized void disconnect() {

        if (connection != null && connection.isConnected()) {
            connection.disconnect();
        }
        connection = null;
    }
}
