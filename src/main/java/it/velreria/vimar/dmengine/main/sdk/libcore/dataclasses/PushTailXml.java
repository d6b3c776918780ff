/*
 * Holds one push message entry as plain strings. PushTailXml is filled either by
 * PushXmlParser.getMessages, from a message element's attributes and its payload and advanced
 * children, or by CREATOR from a Parcel. Any field may stay null when its source attribute or
 * element is absent.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.dataclasses;

import android.os.Parcel;
import android.os.Parcelable;

public class PushTailXml implements Parcelable {
	
	private String id;
	private String payload;
	private String expireDate;
	private String timestamp;
	private String target;
	private String service;
	private String payloadStatement;
	
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String expired) {
		this.timestamp = expired;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}
	
	

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	/**
	 * Returns 0 because the object carries no file descriptors.
	 */
	@Override
    public int describeContents() {
	return 0;
    }
	
	public String getPayloadStatement() {
		return payloadStatement;
	}

	public void setPayloadStatement(String payloadStatement) {
		this.payloadStatement = payloadStatement;
	}

	@Override
    public void writeToParcel(Parcel dest, int flags) {
		
    }
	
	public static final Parcelable.Creator<PushTailXml> CREATOR = new Parcelable.Creator<PushTailXml>() {
		
		@Override
		public PushTailXml createFromParcel(Parcel source) {
			// Reads eight strings in a fixed order: id, payload, timestamp, expiration, target,
			// payload statement, service, then target again. The eighth string therefore replaces
			// the target set by the fifth, and a parcel must hold its strings in exactly this
			// order.
			PushTailXml ptxml = new PushTailXml();
			ptxml.setId(source.readString());
			ptxml.setPayload(source.readString());
			ptxml.setTimestamp(source.readString());
			ptxml.setExpireDate(source.readString());
			ptxml.setTarget(source.readString());
			ptxml.setPayloadStatement(source.readString());
			ptxml.setService(source.readString());
			ptxml.setTarget(source.readString());
			return ptxml;
		}
		
		@Override
		public PushTailXml[] newArray(int size) {
			return new PushTailXml[size];
		}
	};
}
