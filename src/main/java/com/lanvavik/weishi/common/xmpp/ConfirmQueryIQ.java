/*
 * getChildElementXML emits one self-closing "query" element in the shared namespace, with the
 * packetId attribute and a fixed type of READ_MESSAGE. packetId is appended as-is, so a null value
 * is written as the literal text "null".
 */
package com.lanvavik.weishi.common.xmpp;

import org.jivesoftware.smack.packet.IQ;

/**
 * 用于向服务器确认消息已读的IQ包
 */
public class ConfirmQueryIQ extends IQ {

    public final static String NAMESPACE = XmppNamespace.namespace;

    /**
     * The id of the message being confirmed, which should be set before the IQ is sent.
     */
    public String packetId;

    @Override
    public String getChildElementXML() {

        StringBuilder buf = new StringBuilder();

        buf.append("<").append("query").append(" ");
        buf.append("xmlns=\"").append(NAMESPACE).append("\"").append(" ");
        buf.append("packetId=\"").append(packetId).append("\"").append(" ");
        buf.append("type=\"").append("READ_MESSAGE").append("\"");
        buf.append("/>");

        return buf.toString();
    }

}
