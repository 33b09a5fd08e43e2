/*
 * Parses the four numeric attributes of a presence element, each with its own fallback. userId and
 * time become 0 when they are not valid numbers. status and busy become -1 when absent and 0 when
 * not integers, so callers can tell "not sent" from "unreadable". Any other exception sets userId
 * and time to 0 and status and busy to -1.
 */
package com.lanvavik.weishi.common.xmpp;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 用于解析xmpp在线状态消息
 */
public class PresenceExtensionProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) {

		PresenceExtension extension = new PresenceExtension();

		try {
			String userId = parser.getAttributeValue(null, "userId");
			String time = parser.getAttributeValue(null, "time");
			String status = parser.getAttributeValue(null, "status");
			String busy = parser.getAttributeValue(null, "busy");
			// Example: "42" gives 42, while "abc" or "3000000000" (beyond int range) throws
			// NumberFormatException and gives 0. When the attribute is absent, userId keeps its
			// default of 0.
			if (!TextUtils.isEmpty(userId)) {
				try {
					extension.userId = Integer.parseInt(userId);
				} catch (NumberFormatException e) {
					extension.userId = 0;
				}
			} else {
				extension.time = 0;
			}
			// time is parsed as a long, so a value such as "3000000000" is accepted here even
			// though it would fail for the int fields.
			if (!TextUtils.isEmpty(time)) {
				try {
					extension.time = Long.parseLong(time);
				} catch (NumberFormatException e) {
					extension.time = 0;
				}
			} else {
				extension.time = 0;
			}
			// Example: "2" gives 2, "x" gives 0, and a missing or empty status gives -1. busy
			// below follows the same rule.
			if (!TextUtils.isEmpty(status)) {
				try {
					extension.status = Integer.parseInt(status);
				} catch (NumberFormatException e) {
					extension.status = 0;
				}
			} else {
				extension.status = -1;
			}
			if (!TextUtils.isEmpty(busy)) {
				try {
					extension.busy = Integer.parseInt(busy);
				} catch (NumberFormatException e) {
					extension.busy = 0;
				}
			} else {
				extension.busy = -1;
			}
		} catch (Exception e) {
			extension.userId = 0;
			extension.time = 0;
			extension.status = -1;
			extension.busy = -1;
		}

		return extension;
	}
}
