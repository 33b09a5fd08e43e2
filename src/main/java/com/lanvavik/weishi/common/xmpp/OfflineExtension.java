/*
 * Carries an offline message as five string fields that toXML writes as XML-escaped attributes of
 * an empty "msg" element. OfflineExtensionProvider reads the same attribute names back into a new
 * instance. writeToParcel and CREATOR carry instances between Android components and must keep the
 * same field order.
 */
package com.lanvavik.weishi.common.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 用于封装离线xmpp消息的实体
 */
public class OfflineExtension extends DefaultPacketExtension implements Parcelable {

	public final static String	NAMESPACE	= XmppNamespace.namespace;

	/**
	 * Every field starts as "", but the provider replaces each one with the raw attribute value,
	 * which can be null.
	 */
	public String				time		= "";

	public String				title		= "";

	/**
	 * Written after content_s in both toXML and the parcel order, although it is declared before
	 * contentS.
	 */
	public String				questionId	= "";

	public String				contentS	= "";

	public String				type		= "";


	public OfflineExtension() {

		super("msg", NAMESPACE);

	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public String getElementName() {

		return "msg";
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
		// escapeForXML keeps &, < and " in a value from breaking the attribute syntax.
		buf.append(" time=\"").append(StringUtils.escapeForXML(time)).append("\"");
		buf.append(" title=\"").append(StringUtils.escapeForXML(title)).append("\"");
		buf.append(" content_s=\"").append(StringUtils.escapeForXML(contentS)).append("\"");
		buf.append(" questionId=\"").append(StringUtils.escapeForXML(questionId)).append("\"");
		buf.append(" type=\"").append(StringUtils.escapeForXML(type)).append("\"");
		buf.append(">");
		buf.append("</").append(getElementName()).append(">");

		return buf.toString();

	}

	/**
	 * The order is time, title, contentS, questionId, type, and parseFromParcel must read in the
	 * same sequence.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(time);
		dest.writeString(title);
		dest.writeString(contentS);
		dest.writeString(questionId);
		dest.writeString(type);
	}

	/**
	 * This raw Creator's newArray and createFromParcel delegate to the typed helpers createArray
	 * and parseFromParcel.
	 */
	public static final Creator	CREATOR	= new Creator() {

											public OfflineExtension parseFromParcel(Parcel source) {

												OfflineExtension extension = new OfflineExtension();
												extension.time = source.readString();
												extension.title = source.readString();
												extension.contentS = source.readString();
												extension.questionId = source.readString();
												extension.type = source.readString();
												return extension;
											}

											public OfflineExtension[] createArray(int size) {

												return new OfflineExtension[size];
											}

											@Override
                                            public Object[] newArray(int size) {

												return createArray(size);
                                            }

											@Override
                                            public Object createFromParcel(Parcel source) {

												return parseFromParcel(source);
                                            }
										};
}
