/*
 * Turns an incoming "call" element into a CallExtension by reading only the attributes of the
 * parser's current start tag. Absent string attributes become "", an absent action becomes
 * "call_undefined", and numeric attributes that are missing or not integers become 0. Received
 * username and userhead go into userNameAttr and userHeadAttr, and userName and userHead are set
 * to "", mirroring how CallExtension.toXML writes these attributes.
 */
package com.lanvavik.weishi.common.xmpp;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class CallExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) {

        CallExtension extension = new CallExtension();

        try {
            // XmlPullParser.getAttributeValue returns null for an attribute that is not present,
            // which is why each value is null-checked below.
            String qid = parser.getAttributeValue(null, "qid");
            String sid = parser.getAttributeValue(null, "sid");
            String action = parser.getAttributeValue(null, "action");
            String username = parser.getAttributeValue(null, "username");
            String userhead = parser.getAttributeValue(null, "userhead");
            String ip = parser.getAttributeValue(null, "ip");
            String port = parser.getAttributeValue(null, "port");
            String udpport = parser.getAttributeValue(null, "udpport");
            String query = parser.getAttributeValue(null, "qpic");

            if (query != null) {
                try {
                    // Reverses the URL-encoding applied in CallExtension.toXML, for example
                    // "a+b%26c" becomes "a b&c". If UTF-8 is reported as unsupported, the
                    // still-encoded text is kept.
                    query = URLDecoder.decode(query, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                }
            }
            String version = parser.getAttributeValue(null, "version");
            extension.queryId = qid == null ? "" : qid;
            extension.sessionId = sid == null ? "" : sid;
            extension.action = action == null ? "call_undefined" : action;
            extension.userNameAttr = username == null ? "" : username;
            extension.userHeadAttr = userhead == null ? "" : userhead;
            // The outgoing display fields are cleared so that a received packet's user info lives
            // only in the Attr fields.
            extension.userHead = "";
            extension.userName = "";
            extension.questionPicUrl = query == null ? "" : query;
            extension.ip = ip == null ? "" : ip;
            // Example: version "3" gives 3, "v3" or "3000000000" (beyond int range) throws
            // NumberFormatException and gives 0, and a missing or empty version gives 0. port and
            // udpPort follow the same rule.
            if (!TextUtils.isEmpty(version)) {
                try {
                    extension.version = Integer.parseInt(version);
                } catch (NumberFormatException e) {
                    extension.version = 0;
                }
            } else {
                extension.version = 0;
            }

            if (!TextUtils.isEmpty(port)) {
                try {
                    extension.port = Integer.parseInt(port);
                } catch (NumberFormatException e) {
                    extension.port = 0;
                }
            } else {
                extension.port = 0;
            }

            if (!TextUtils.isEmpty(udpport)) {
                try {
                    extension.udpPort = Integer.parseInt(udpport);
                } catch (NumberFormatException e) {
                    extension.udpPort = 0;
                }
            } else {
                extension.udpPort = 0;
            }
        } catch (Exception e) {
            extension.action = "call_undefined";
            extension.queryId = "";
            extension.sessionId = "";
            extension.userName = "";
            extension.questionPicUrl = "";
            extension.version = 0;
            extension.ip = "";
            extension.port = 0;
            extension.udpPort = 0;
        }

        return extension;
    }
}
