/*
 * Holds a widget's position and size as raw strings, the module it runs and its own params list.
 * setParams keeps the list it is given, not a copy, so later changes to that list show here.
 */
package it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses;

import java.util.ArrayList;

/**
 * A widget of the theme XML: position, size, module and params.
 */
public class ThemeWidget {
	private String left;
	private String top;
	private String width;
	private String height;
	private ThemeModule module;
	private ArrayList<ThemeParam> params;
	
	//-------------------------------------------------------------
	public void setLeft(String left) {
		this.left = left;
	}
	public void setTop(String top) {
		this.top = top;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public void setModule(ThemeModule module) {
		this.module = module;
	}
	public void setParams(ArrayList<ThemeParam> params) {
		this.params = params;
	}
}
