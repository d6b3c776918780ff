/*
 * Flag read by ContentDataWrapper. Only the value is settable, and writes find the row by name, so
 * the id plays no part in saving.
 */
package it.velreria.vimar.lib.beans;

/**
 * One row of status_table or system_table.
 */
public class StatusFlagDTO {

	private int id;
	private String name;
	private int value;

	public StatusFlagDTO(int id, String name, int value) {
		this.id = id;
		this.name = name;
		this.value = value;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
