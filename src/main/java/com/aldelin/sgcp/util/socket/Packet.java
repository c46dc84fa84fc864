package com.aldelin.sgcp.util.socket;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message of the push socket: a type, its content and a namespace. On the wire it is the JSON
 * object {"type", "content", "namespace"} that PacketEncoder writes and PacketDecoder reads back.
 */
public class Packet implements Parcelable {
	private String type;
	private Object content;
	private String namespace;

	public Packet(String type, Object content) {
		this.type = type;
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public Object getContent() {
		return content;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	@Override
	public String toString() {
		JSONObject o = new JSONObject();
		try {
			o.put("type", type);
			o.put("content", content);
			o.put("namespace", namespace);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** The content travels as its text, which is what the receivers read from it. */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(content == null ? null : content.toString());
		dest.writeString(namespace);
	}

	public static final Creator<Packet> CREATOR = new Creator<Packet>() {
		@Override
		public Packet createFromParcel(Parcel in) {
			Packet packet = new Packet(in.readString(), in.readString());
			packet.setNamespace(in.readString());
			return packet;
		}

		@Override
		public Packet[] newArray(int size) {
			return new Packet[size];
		}
	};
}
