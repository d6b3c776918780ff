/*
 * Plain holder for the code, name and description of one instance. Each field stays null until its
 * setter is called, and nothing here checks or converts the values.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.dataclasses;

/**
 * One instance of the instance list read by InstanceListParser.
 */
public class InstanceListElement {
	
	private String code;
	private String name;
	private String description;
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
