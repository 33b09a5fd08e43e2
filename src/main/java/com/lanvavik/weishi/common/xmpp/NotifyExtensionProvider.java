/*
 * Builds a NotifyExtension by copying the six attributes of the parser's current start tag,
 * without converting them and without advancing the parser. An absent attribute makes
 * getAttributeValue return null, which replaces the field's "" default. Only an exception resets
 * every field to "".
 */
package com.lanvavik.weishi.common.xmpp;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 用于解析xmpp通知消息
 */
public class NotifyExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) {

        NotifyExtension extension = new NotifyExtension();

        try {

            extension.time = parser.getAttributeValue(null, "time");
            extension.title = parser.getAttributeValue(null, "title");
            extension.contentS = parser.getAttributeValue(null, "content_s");
            extension.contentF = parser.getAttributeValue(null, "content_f");
            extension.sender = parser.getAttributeValue(null, "sender");
            extension.type = parser.getAttributeValue(null, "type");
        } catch (Exception e) {

            extension.time = "";
            extension.title = "";
            extension.contentS = "";
            extension.contentF = "";
            extension.sender = "";
            extension.type = "";
        }

        return extension;
    }
}
