// Stand-in for Smack's XEP-0199 ping IQ (org.jivesoftware.smackx.ping.packet.Ping), which smackx
// 3.2.1 lacks: an IQ (type get unless set) whose child is <ping xmlns='urn:xmpp:ping'/>.
package org.jivesoftware.smackx.ping.packet;

import org.jivesoftware.smack.packet.IQ;

public class Ping extends IQ {

    @Override
    public String getChildElementXML() {
        return "<ping xmlns='urn:xmpp:ping' />";
    }
}
