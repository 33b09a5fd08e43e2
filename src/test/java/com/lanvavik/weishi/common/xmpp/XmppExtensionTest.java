/*
 * Round-trip tests for the app's XMPP packet extensions. Each builds an extension, adds it to a
 * Message and serializes it with toXML. The XML is then read back through Smack's
 * PacketParserUtils, and the fields are compared as one joined string. Hand-written XML checks the
 * defaults used for missing or non-numeric attributes. Each test relies on the connect call in the
 * @Before method, after which the parser is expected to return the app's extension classes rather
 * than generic ones.
 */
package com.lanvavik.weishi.common.xmpp;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

@RunWith(RobolectricTestRunner.class)
public class XmppExtensionTest {

    @Before
    public void registerProviders() {
        // Runs before every test. The casts of parsed extensions to CallExtension and the others
        // below need the app's extension parsing in place.
        XmppConnectionManager.getInstance().connect("localhost", 5222);
    }

    private static Packet parse(String xml) throws Exception {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // Without namespace awareness the xmlns on the extension element would not be matched
        // against the extension's namespace.
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xml));
        // Moves the parser onto the message start tag, where parseMessage expects to begin.
        parser.next();
        return PacketParserUtils.parseMessage(parser);
    }

    /**
     * Wraps a single extension in a message addressed to 7@host, so toXML yields a complete
     * message element for parse.
     */
    private static Message with(org.jivesoftware.smack.packet.PacketExtension ext) {
        Message m = new Message("7@host");
        m.addExtension(ext);
        return m;
    }

    @Test
    public void callExtensionComesBackFromItsXml() throws Exception {
        CallExtension out = new CallExtension();
        out.queryId = "q1";
        out.sessionId = "s1";
        out.action = "call_accept";
        out.userName = "Ann";
        out.userHead = "h.png";
        out.questionPicUrl = "http://x/a b.png";
        out.version = 3;
        out.ip = "host";
        out.port = 5000;
        out.udpPort = 6000;
        // In the expected string, the name and head come back in userNameAttr and userHeadAttr,
        // and userName is expected to be empty. The picture URL with a space and the three numbers
        // must survive unchanged.
        CallExtension in = (CallExtension) parse(with(out).toXML()).getExtension(CallExtension.NAMESPACE);
        assertEquals("q1|s1|call_accept|Ann|h.png||http://x/a b.png|3|host|5000|6000",
                in.queryId + "|" + in.sessionId + "|" + in.action + "|" + in.userNameAttr + "|" + in.userHeadAttr
                        + "|" + in.userName + "|" + in.questionPicUrl + "|" + in.version + "|" + in.ip + "|"
                        + in.port + "|" + in.udpPort);
    }

    @Test
    public void callUserNameAndHeadWithXmlCharactersComeBackUnchanged() throws Exception {
        CallExtension out = new CallExtension();
        out.userName = "Tom & \"Jerry\" <3";
        out.userHead = "http://x/h.png?a=1&b=2";
        // &, quotes and < are escaped by toXML and must be unescaped by the parser, so both values
        // match what went in.
        CallExtension in = (CallExtension) parse(with(out).toXML()).getExtension(CallExtension.NAMESPACE);
        assertEquals("Tom & \"Jerry\" <3|http://x/h.png?a=1&b=2", in.userNameAttr + "|" + in.userHeadAttr);
    }

    @Test
    public void callAttributesMissingOrNotNumericGetDefaults() throws Exception {
        // Only a non-numeric port is given. action must fall back to call_undefined, sessionId to
        // empty, and port and version to 0.
        CallExtension in = (CallExtension) parse("<message><call xmlns=\"" + XmppNamespace.namespace
                + "\" port=\"abc\"/></message>").getExtension(CallExtension.NAMESPACE);
        assertEquals("call_undefined||0|0", in.action + "|" + in.sessionId + "|" + in.port + "|" + in.version);
    }

    @Test
    public void notifyAndPresenceComeBackFromTheirXml() throws Exception {
        NotifyExtension n = new NotifyExtension();
        n.title = "t";
        n.contentS = "short";
        n.contentF = "full";
        n.type = "sys";
        // Notify and presence are looked up by element name and namespace together.
        NotifyExtension nIn = (NotifyExtension) parse(with(n).toXML()).getExtension("notify", NotifyExtension.NAMESPACE);
        assertEquals("t|short|full|sys", nIn.title + "|" + nIn.contentS + "|" + nIn.contentF + "|" + nIn.type);

        PresenceExtension p = new PresenceExtension();
        p.userId = 9;
        // A value above the int range, so time must be read as a long.
        p.time = 1234567890123L;
        p.status = 1;
        p.busy = 0;
        PresenceExtension pIn = (PresenceExtension) parse(with(p).toXML()).getExtension("presence", PresenceExtension.NAMESPACE);
        assertEquals("9|1234567890123|1|0", pIn.userId + "|" + pIn.time + "|" + pIn.status + "|" + pIn.busy);
        // status and busy missing: -1, unlike 0 for a value that is not a number
        pIn = (PresenceExtension) parse("<message><presence xmlns=\"" + XmppNamespace.namespace
                + "\" userId=\"9\" status=\"x\"/></message>").getExtension("presence", PresenceExtension.NAMESPACE);
        assertEquals("0|-1", pIn.status + "|" + pIn.busy);
    }

    @Test
    public void questionPacketIsReadAsQuestionExtension() throws Exception {
        // The XML is written by hand with a question element, and the extension is then looked up
        // by its namespace alone.
        QuestionExtension q = (QuestionExtension) parse("<message><question xmlns=\"" + XmppNamespace.namespace
                + "\" questionId=\"q7\" type=\"NewQuestion\"/></message>").getExtension(QuestionExtension.namespace);
        assertEquals("q7 NewQuestion", q.questionId + " " + q.type);
    }
}
