/*
 * getChildElementXML emits one self-closing "query" element in the shared namespace, with session
 * id, query id, sign, student id, teacher id and answer type attributes and a fixed type of
 * ON_VIDEO. None of the values are XML-escaped, and a null field is written as the literal text
 * "null", so all six should be set before sending. The qid and sid attribute names match those
 * used by CallExtension.
 */
package com.lanvavik.weishi.common.xmpp;

import org.jivesoftware.smack.packet.IQ;

/**
 * 视频通话时向服务器发送的计费查询IQ包
 */
public class CostQueryIQ extends IQ {

    public final static String NAMESPACE = XmppNamespace.namespace;

    public String queryId;

    public String sessionId;

    public String sign;

    public String studentId;

    public String teacherId;

    /**
     * Sent under the shorter attribute name "atype".
     */
    public String answerType;

    @Override
    public String getChildElementXML() {

        StringBuilder buf = new StringBuilder();

        buf.append("<").append("query").append(" ");
        buf.append("xmlns=\"").append(NAMESPACE).append("\"").append(" ");
        buf.append("sid=\"").append(sessionId).append("\"").append(" ");
        buf.append("qid=\"").append(queryId).append("\"").append(" ");
        buf.append("sign=\"").append(sign).append("\"").append(" ");
        buf.append("studentId=\"").append(studentId).append("\"").append(" ");
        buf.append("teacherId=\"").append(teacherId).append("\"").append(" ");
        buf.append("atype=\"").append(answerType).append("\"").append(" ");
        buf.append("type=\"").append("ON_VIDEO").append("\"");
        buf.append("/>");

        return buf.toString();
    }

}
