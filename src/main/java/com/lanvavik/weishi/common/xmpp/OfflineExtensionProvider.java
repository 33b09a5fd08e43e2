/*
 * Builds an OfflineExtension by copying the five attributes of the parser's current "msg" start
 * tag as raw strings. Absent attributes come back from getAttributeValue as null and are stored as
 * null. Only an exception resets every field to "".
 */
package com.lanvavik.weishi.common.xmpp;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 用于解析离线xmpp消息
 */
public class OfflineExtensionProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) {

		OfflineExtension extension = new OfflineExtension();

		try {

			extension.time = parser.getAttributeValue(null, "time");
			extension.title = parser.getAttributeValue(null, "title");
			extension.contentS = parser.getAttributeValue(null, "content_s");
			extension.questionId = parser.getAttributeValue(null, "questionId");
			extension.type = parser.getAttributeValue(null, "type");
		} catch (Exception e) {

			extension.time = "";
			extension.title = "";
			extension.contentS = "";
			extension.questionId = "";
			extension.type = "";
		}

		return extension;
	}
}
