package it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses;

import java.util.ArrayList;

/**
 * The module of a widget of the theme XML, with its params.
 */
public class ThemeModule {
	private String name;
	private String url;
	private String version;
	private ArrayList<ThemeParam> params;
	
	//-------------------------------------------------------------
	public void setName(String name) {
		this.name = name;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public void setParams(ArrayList<ThemeParam> params) {
		this.params = params;
	}
}
