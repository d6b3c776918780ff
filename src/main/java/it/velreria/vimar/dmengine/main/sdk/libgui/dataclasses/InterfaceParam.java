package it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses;

/**
 * A param of a module or browser of the interface XML: name, lang and the text of the tag.
 */
public class InterfaceParam {
	private String name;
	private String lang;
	private String interTagValue;
	
	//-------------------------------------------------------------
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	//-------------------------------------------------------------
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
