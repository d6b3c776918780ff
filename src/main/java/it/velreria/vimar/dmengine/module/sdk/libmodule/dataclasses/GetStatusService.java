/*
 * Holds one service's id, name, type, expired value, expire date and credits as strings, and can
 * travel in a Parcel. writeToParcel writes the six fields in a fixed order, and CREATOR reads them
 * back through the setters in that same order. Adding, removing or reordering a field therefore
 * means changing both sides together, or values land in the wrong fields.
 */
package it.velreria.vimar.dmengine.module.sdk.libmodule.dataclasses;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Status of one service as the DM server reports it (servicesStatus), kept as strings.
 */
public class GetStatusService implements Parcelable {
	
	private String id;
	private String name;
	private String type;
	private String expired;
	private String expireDate;
	private String credits;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExpired() {
		return expired;
	}

	public void setExpired(String expired) {
		this.expired = expired;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public String getCredits() {
		return credits;
	}

	public void setCredits(String credits) {
		this.credits = credits;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the contents flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(type);
		dest.writeString(expired);
		dest.writeString(expireDate);
		dest.writeString(credits);
	}
	
	public static final Parcelable.Creator<GetStatusService> CREATOR = new Parcelable.Creator<GetStatusService>() {
		
		@Override
		public GetStatusService createFromParcel(Parcel source) {
			GetStatusService gss = new GetStatusService();
			// Reads must follow the write order above: id, name, type, expired, expireDate,
			// credits.
			gss.setId(source.readString());
			gss.setName(source.readString());
			gss.setType(source.readString());
			gss.setExpired(source.readString());
			gss.setExpireDate(source.readString());
			gss.setCredits(source.readString());
			return gss;
		}
		
		@Override
		public GetStatusService[] newArray(int size) {
			return new GetStatusService[size];
		}
	};
}
