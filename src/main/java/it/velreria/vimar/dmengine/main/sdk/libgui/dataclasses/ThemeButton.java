/*
 * Holds the values of one theme button as raw strings from the XML: its id, the image ids for the
 * normal and over states, its width and height, and the left and top offsets of its icon and of
 * its title. Nothing is parsed or checked here, so every value is null until set, and any numeric
 * use has to convert the text.
 */
package it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses;

/**
 * A button of the theme XML: images and positions of icon and title.
 */
public class ThemeButton {
	private String id;
	private String idImage;
	/**
	 * Image id for the over state, paired with idImage for the normal state.
	 */
	private String idImageOver;
	private String width;
	private String height;
	/**
	 * The icon and title offsets are kept apart so each can be placed on its own inside the
	 * button.
	 */
	private String iconLeft;
	private String iconTop;
	private String titleLeft;
	private String titleTop;
	
	//-------------------------------------------------------------
	public void setId(String id) {
		this.id = id;
	}
	
	//-------------------------------------------------------------
	public String getIdImage() {
		return idImage;
	}
	public void setIdImage(String idImage) {
		this.idImage = idImage;
	}
	
	//-------------------------------------------------------------
	public String getIdImageOver() {
		return idImageOver;
	}
	public void setIdImageOver(String idImageOver) {
		this.idImageOver = idImageOver;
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
	public void setIconLeft(String iconLeft) {
		this.iconLeft = iconLeft;
	}
	
	//-------------------------------------------------------------
	public void setIconTop(String iconTop) {
		this.iconTop = iconTop;
	}
	
	//-------------------------------------------------------------
	public void setTitleLeft(String titleLeft) {
		this.titleLeft = titleLeft;
	}
	
	//-------------------------------------------------------------
	public void setTitleTop(String titleTop) {
		this.titleTop = titleTop;
	}
}
