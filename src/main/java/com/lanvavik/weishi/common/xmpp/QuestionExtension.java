package com.lanvavik.weishi.common.xmpp;

import org.jivesoftware.smack.packet.DefaultPacketExtension;

/**
 * 用于封装xmpp问题消息的实体; type is NewQuestion or ProcessedQuestion.
 */
public class QuestionExtension extends DefaultPacketExtension {

    public final static String elementName = "question";

    public final static String namespace = XmppNamespace.namespace;

    public String questionId = "";

    public String type = "";

    public QuestionExtension() {

        super(elementName, namespace);
    }
}
