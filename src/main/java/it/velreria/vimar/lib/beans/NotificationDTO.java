/*
 * Mutable holder for one notification row: ContentDataWrapper fills it from a cursor when reading
 * and copies its four fields into column values when adding.
 */
package it.velreria.vimar.lib.beans;

/**
 * One row of notifications_table. Display 1 = shown to the user, 0 = command for a module.
 */
public class NotificationDTO {

	private String timestamp;
	private String moduleName;
	private String description;
	/**
	 * Reads match exactly 1, and so does the LED blinker; a new object starts at 0, so it stays
	 * hidden until set.
	 */
	private int display;

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getDisplay() {
		return display;
	}

	public void setDisplay(int display) {
		this.display = display;
	}
}
