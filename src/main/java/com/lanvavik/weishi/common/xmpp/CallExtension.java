/*
 * Carries the data of a "call" packet extension: query and session ids, an action string, user
 * name and head values, a question picture URL, a version and a network endpoint (ip, TCP port,
 * UDP port). toXML writes these fields as attributes of an empty "call" element, and
 * CallExtensionProvider reads those attribute names back into a new instance. writeToParcel and
 * CREATOR pass an instance between Android components, and both must use the same field order.
 * copyWithAction builds an outgoing extension from a received one by copying every field and then
 * replacing the action.
 */
package com.lanvavik.weishi.common.xmpp;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanvavik.weishi.common.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class CallExtension extends DefaultPacketExtension implements Parcelable {

    public final static String NAMESPACE = XmppNamespace.namespace;

    /**
     * peerId is never written by toXML, so it travels only through copyFrom and the parcel, not
     * over XMPP.
     */
    public String queryId;
    public String peerId;
    public String sessionId;
    /**
     * userName and userHead are the values toXML sends, while the provider puts the received
     * username and userhead attributes into userNameAttr and userHeadAttr and leaves these two
     * empty, so outgoing and incoming display values are kept in separate fields.
     */
    public String userName = "";
    public String userHead = "";
    public String userNameAttr = "";
    public String userHeadAttr = "";
    /**
     * "call_undefined" is also the value the provider assigns when the action attribute is missing
     * or parsing fails, so a fresh instance and an unreadable one carry the same action.
     */
    public String action = "call_undefined";
    public String questionPicUrl = "";
    public int version = 0;
    public String ip = "";
    public int port = 0;
    public int udpPort = 0;

    public CallExtension() {
        super("call", NAMESPACE);
    }

    /**
     * Copies every field except action, which is why copyWithAction sets action afterwards instead
     * of inheriting the source's.
     */
    protected void copyFrom(CallExtension extension) {
        this.peerId = extension.peerId;
        this.queryId = extension.queryId;
        this.sessionId = extension.sessionId;
        this.questionPicUrl = extension.questionPicUrl;
        this.version = extension.version;
        this.userName = extension.userName;
        this.userHead = extension.userHead;
        this.userNameAttr = extension.userNameAttr;
        this.userHeadAttr = extension.userHeadAttr;
        this.ip = extension.ip;
        this.port = extension.port;
        this.udpPort = extension.udpPort;
    }

    public void copyWithAction(CallExtension extension, String action) {
        copyFrom(extension);
        this.action = action;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public String getElementName() {

        return "call";
    }

    @Override
    public String getNamespace() {

        return NAMESPACE;
    }

    @Override
    public String toXML() {

        StringBuilder buf = new StringBuilder();
        buf.append("<").append(getElementName());
        buf.append(" xmlns=\"").append(NAMESPACE).append("\"");
        // version, port and udpPort are ints and cannot break the attribute quoting; only userName
        // and userHead are passed through escapeForXML.
        buf.append(" version=\"").append(version).append("\"");
        buf.append(" qid=\"").append(queryId).append("\"");
        buf.append(" sid=\"").append(sessionId).append("\"");
        buf.append(" action=\"").append(this.action).append("\"");
        buf.append(" username=\"").append(StringUtils.escapeForXML(userName)).append("\"");
        buf.append(" userhead=\"").append(StringUtils.escapeForXML(userHead)).append("\"");
        buf.append(" ip=\"").append(ip).append("\"");
        buf.append(" port=\"").append(port).append("\"");
        buf.append(" udpport=\"").append(udpPort).append("\"");
        String query = "";
        try {
            // Encoding keeps quotes, ampersands and spaces in the URL from breaking the qpic
            // attribute, and the provider URL-decodes it. For example, "a b&c" is written as
            // "a+b%26c". A null or empty URL is sent as "", because TextUtils.isEmpty covers both
            // cases.
            query = TextUtils.isEmpty(questionPicUrl) ? "" : URLEncoder.encode(questionPicUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.error("CallExtension", "catch exception when encode question pic url");
            // If UTF-8 is reported as unsupported, the raw URL is sent unencoded after logging.
            query = questionPicUrl;
        }
        buf.append(" qpic=\"").append(query).append("\"");
        buf.append(">");
        buf.append("</").append(getElementName()).append(">");

        return buf.toString();
    }

    /**
     * The write order is queryId, sessionId, action, peerId, the four user strings,
     * questionPicUrl, version, ip, port, udpPort. parseFromParcel reads in exactly this order, and
     * any reordering on one side shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(queryId);
        dest.writeString(sessionId);
        dest.writeString(action);
        dest.writeString(peerId);
        dest.writeString(userName);
        dest.writeString(userHead);
        dest.writeString(userNameAttr);
        dest.writeString(userHeadAttr);
        dest.writeString(questionPicUrl);
        dest.writeInt(version);
        dest.writeString(ip);
        dest.writeInt(port);
        dest.writeInt(udpPort);

    }

    /**
     * This raw Creator's createFromParcel and newArray delegate to the typed helpers
     * parseFromParcel and createArray.
     */
    public static final Creator CREATOR = new Creator() {
        public CallExtension parseFromParcel(Parcel source) {

            CallExtension extension = new CallExtension();
            extension.queryId = source.readString();
            extension.sessionId = source.readString();
            extension.action = source.readString();
            extension.peerId = source.readString();
            extension.userName = source.readString();
            extension.userHead = source.readString();
            extension.userNameAttr = source.readString();
            extension.userHeadAttr = source.readString();
            extension.questionPicUrl = source.readString();
            extension.version = source.readInt();
            extension.ip = source.readString();
            extension.port = source.readInt();
            extension.udpPort = source.readInt();
            return extension;
        }

        public CallExtension[] createArray(int size) {

            return new CallExtension[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return parseFromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }
    };
}
