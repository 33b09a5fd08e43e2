package com.lanvavik.weishi.common.xmpp;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 用于解析xmpp问题消息: the questionId and type attributes of a "question" element; an absent
 * attribute gives "".
 */
public class QuestionExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) {

        QuestionExtension extension = new QuestionExtension();
        String questionId = parser.getAttributeValue(null, "questionId");
        String type = parser.getAttributeValue(null, "type");
        extension.questionId = questionId == null ? "" : questionId;
        extension.type = type == null ? "" : type;
        return extension;
    }
}
