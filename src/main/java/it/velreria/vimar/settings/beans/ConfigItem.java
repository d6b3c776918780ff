package it.velreria.vimar.settings.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One analog camera (type 0, value = camera id) or additional function (type 1, value = function)
 * sent to the video-entryphone side in the VTS10_CONFIG_UPDATE broadcast.
 */
public class ConfigItem implements Parcelable {
	private String value;
	private String targa;
	private String description;
	private int type;

	public ConfigItem(String value, String targa, String description, int type) {
		this.value = value;
		this.targa = targa;
		this.description = description;
		this.type = type;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(value);
		dest.writeString(targa);
		dest.writeString(description);
		dest.writeInt(type);
	}

	public static final Parcelable.Creator<ConfigItem> CREATOR = new Parcelable.Creator<ConfigItem>() {
		public ConfigItem createFromParcel(Parcel in) {
			return new ConfigItem(in.readString(), in.readString(), in.readString(), in.readInt());
		}

		public ConfigItem[] newArray(int size) {
			return new ConfigItem[size];
		}
	};
}
