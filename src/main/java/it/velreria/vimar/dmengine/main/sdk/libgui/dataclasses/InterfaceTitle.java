package it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses;

/**
 * A title of a menu item of the interface XML, in one language.
 */
public class InterfaceTitle {
	private String lang;
	private String interTagValue;
	
	//-------------------------------------------------------------
	public String getLang() {
		return lang;
	}
	public void setLang(String lang) {
		this.lang = lang;
	}
	
	//-------------------------------------------------------------
	public String getInterTagValue() {
		return interTagValue;
	}
	public void setInterTagValue(String interTagValue) {
		this.interTagValue = interTagValue;
	}
}
