/*
 * Holds a module's name, url and version plus the ordered list of its params. Params are added one
 * at a time and looked up by name without regard to case.
 */
package it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses;

import java.util.ArrayList;

/**
 * A module (an app to start) of a menu item of the interface XML, with its params.
 */
public class InterfaceModule {
	private String name;
	private String url;
	private String version;
	private ArrayList<InterfaceParam> params;
	
	//-------------------------------------------------------------
	public InterfaceModule(){
		// The list is created up front so addParam and getParamByName work on a new module.
		// getParams hands out this same list, so changes made through it show here.
		params = new ArrayList<InterfaceParam>();
	}
	
	//-------------------------------------------------------------
	public void setName(String name) {
		this.name = name;
	}
	
	//-------------------------------------------------------------
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	//-------------------------------------------------------------
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
	//-------------------------------------------------------------
	public ArrayList<InterfaceParam> getParams() {
		return params;
	}
	
	public InterfaceParam getParamByName(String paramName){
		for (int i = 0; i < params.size(); i++) {
			// compareToIgnoreCase makes "Lang" and "lang" match. With duplicate names the first
			// one added wins, and no match returns null.
			if(params.get(i).getName().compareToIgnoreCase(paramName)==0)
				return params.get(i);
		}
		return null;
	}
	
	//-------------------------------------------------------------
	public void addParam(InterfaceParam param){
		this.params.add(param);
	}
}
