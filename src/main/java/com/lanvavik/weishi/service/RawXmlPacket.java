/*
 * Packet whose serialized form is exactly the string held in xml.
 */
package com.lanvavik.weishi.service;

import org.jivesoftware.smack.packet.Packet;

class RawXmlPacket extends Packet {
    String xml;
    
    @Override
    public String toXML() {
        return xml;
    }
}
