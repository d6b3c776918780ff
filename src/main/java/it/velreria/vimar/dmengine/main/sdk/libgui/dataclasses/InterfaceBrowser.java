/*
 * Holds a growable list of InterfaceParam entries, filled one by one through addParam or replaced
 * whole by setParams, and looks an entry up by its name.
 */
package it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses;

import java.util.ArrayList;

public class InterfaceBrowser {
	private ArrayList<InterfaceParam> params;
	
	//-------------------------------------------------------------
	public InterfaceBrowser(){
		params = new ArrayList<InterfaceParam>();
	}
	
	//-------------------------------------------------------------
	public ArrayList<InterfaceParam> getParams() {
		return params;
	}
	
	public InterfaceParam getParamByName(String paramName){
		for (int i = 0; i < params.size(); i++) {
			// Names are compared case-insensitively and the first match wins, so with duplicate
			// names the later entries are never returned; null means no entry matched.
			if(params.get(i).getName().compareToIgnoreCase(paramName)==0)
				return params.get(i);
		}
		return null;
	}
	
	public void setParams(ArrayList<InterfaceParam> params) {
		this.params = params;
	}
	
	//-------------------------------------------------------------
	public void addParam(InterfaceParam param){
		this.params.add(param);
	}
}
