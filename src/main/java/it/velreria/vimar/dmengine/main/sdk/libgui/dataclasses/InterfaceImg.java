/*
 * Holds the id, width, height and extension of one image exactly as the strings read from the XML,
 * with no parsing or checks. Any numeric use of width and height has to convert them and handle
 * null or non-numeric text.
 */
package it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses;

/**
 * An image declared in the interface XML (id, size and format of the file).
 */
public class InterfaceImg {
	private String id;
	private String width;
	private String height;
	private String ext;
	
	//-------------------------------------------------------------
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	//-------------------------------------------------------------
	public String getWidth() {
		return width;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	
	//-------------------------------------------------------------
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	
	//-------------------------------------------------------------
	public String getExt() {
		return ext;
	}
	public void setExt(String ext) {
		this.ext = ext;
	}
}
