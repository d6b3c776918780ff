/*
 * Mutable name, value and type of one setting. ContentDataWrapper writes all three on insert, but
 * only the value on update, and matches that update by name.
 */
package it.velreria.vimar.lib.beans;

/**
 * One row of settings_collector_table; the name is unique.
 */
public class SettingItemDTO {

	private String name;
	private String value;
	private String type;

	public SettingItemDTO() {
	}

	public SettingItemDTO(String type) {
		this.type = type;
	}

	public SettingItemDTO(String name, String value, String type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
