/*
 * Carries a notification as six string fields that toXML writes as XML-escaped attributes of an
 * empty "notify" element. NotifyExtensionProvider reads the same attribute names back into a new
 * instance. writeToParcel and CREATOR move instances between Android components, using the same
 * fixed order on both sides.
 */
package com.lanvavik.weishi.common.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 用于封装xmpp通知消息的实体
 */
public class NotifyExtension extends DefaultPacketExtension implements Parcelable {

    public final static String NAMESPACE = XmppNamespace.namespace;

    /**
     * Fields default to "", but the provider overwrites each of them with the raw attribute value,
     * which is null when an attribute is absent.
     */
    public String time = "";

    public String title = "";

    /**
     * Written as attribute content_f. contentS, below, is written as content_s, and it comes first
     * in both the XML and the parcel order.
     */
    public String contentF = "";

    public String contentS = "";

    public String sender = "";

    public String type = "";

    public NotifyExtension() {

        super("notify", NAMESPACE);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getElementName() {

        return "notify";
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
        // Escaping keeps characters such as &, < and " inside a value from ending the attribute or
        // corrupting the element.
        buf.append(" time=\"").append(StringUtils.escapeForXML(time)).append("\"");
        buf.append(" title=\"").append(StringUtils.escapeForXML(title)).append("\"");
        buf.append(" content_s=\"").append(StringUtils.escapeForXML(contentS)).append("\"");
        buf.append(" content_f=\"").append(StringUtils.escapeForXML(contentF)).append("\"");
        buf.append(" sender=\"").append(StringUtils.escapeForXML(sender)).append("\"");
        buf.append(" type=\"").append(StringUtils.escapeForXML(type)).append("\"");
        buf.append(">");
        buf.append("</").append(getElementName()).append(">");

        return buf.toString();
    }

    /**
     * The order is time, title, contentS, contentF, sender, type. parseFromParcel reads in exactly
     * this sequence, so both must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(time);
        dest.writeString(title);
        dest.writeString(contentS);
        dest.writeString(contentF);
        dest.writeString(sender);
        dest.writeString(type);
    }

    /**
     * This raw Creator's createFromParcel and newArray delegate to the typed helpers
     * parseFromParcel and createArray.
     */
    public static final Creator CREATOR = new Creator() {
        public NotifyExtension parseFromParcel(Parcel source) {

            NotifyExtension extension = new NotifyExtension();
            extension.time = source.readString();
            extension.title = source.readString();
            extension.contentS = source.readString();
            extension.contentF = source.readString();
            extension.sender = source.readString();
            extension.type = source.readString();
            return extension;
        }

        public NotifyExtension[] createArray(int size) {
            return new NotifyExtension[size];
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
