package it.velreria.vimar.dmengine.main.sdk.libcore.dataclasses;

/**
 * One zone of the zone list read by ZoneListParser.
 */
public class ZoneListZone {
	
	private String selected;
	private String code;
	private String interTagValue;
	
	public void setSelected(String selected) {
		this.selected = selected;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setInterTagValue(String interTagValue) {
		this.interTagValue = interTagValue;
	}
}
