/*
 * Carries a presence update as numbers: an int user id, a long time, and int status and busy
 * values. toXML writes them as decimal attributes of an empty "presence" element, and since all
 * values are numeric they need no escaping. PresenceExtensionProvider parses those attributes
 * back, and writeToParcel and CREATOR use the fixed order userId, time, status, busy.
 */
package com.lanvavik.weishi.common.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

import org.jivesoftware.smack.packet.DefaultPacketExtension;

/**
 * 用于封装xmpp在线状态消息的实体
 */
public class PresenceExtension extends DefaultPacketExtension implements Parcelable {

	public final static String	NAMESPACE	= XmppNamespace.namespace;
	
	public int					userId;

	/**
	 * time is a long, so the parcel uses writeLong and readLong, and reading it as an int would
	 * misalign status and busy.
	 */
	public long					time;

	/**
	 * The provider stores -1 when status or busy is absent and 0 when the value is not an integer,
	 * so -1 marks "not sent". A freshly constructed instance holds 0 for both.
	 */
	public int					status;
	
	public int					busy;

	public PresenceExtension() {

		super("presence", NAMESPACE);

	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public String getElementName() {

		return "presence";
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
		buf.append(" time=\"").append(time).append("\"");
		buf.append(" userId=\"").append(userId).append("\"");
		buf.append(" status=\"").append(status).append("\"");
		buf.append(" busy=\"").append(busy).append("\"");
		buf.append(">");
		buf.append("</").append(getElementName()).append(">");

		return buf.toString();

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(userId);
		dest.writeLong(time);
		dest.writeInt(status);
		dest.writeInt(busy);
	}
	
	/**
	 * This raw Creator's createFromParcel and newArray delegate to the typed helpers
	 * parseFromParcel and createArray.
	 */
	public static final Creator	CREATOR	= new Creator() {

		public PresenceExtension parseFromParcel(Parcel source) {

			PresenceExtension extension = new PresenceExtension();
			extension.userId = source.readInt();
			extension.time = source.readLong();
			extension.status = source.readInt();
			extension.busy = source.readInt();
			return extension;
		}

		public PresenceExtension[] createArray(int size) {

			return new PresenceExtension[size];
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
