package it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses;

/**
 * An embedded function of a menu item of the interface XML (e.g. Options).
 */
public class InterfaceEmbedded {
	private String name;
	
	//-------------------------------------------------------------
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
