package it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses;

/**
 * A param of a widget or widget module of the theme XML.
 */
public class ThemeParam {
	private String name;
	private String interTagValue;
	
	//-------------------------------------------------------------
	public void setName(String name) {
		this.name = name;
	}
	
	//-------------------------------------------------------------
	public void setInterTagValue(String interTagValue) {
		this.interTagValue = interTagValue;
	}
}
