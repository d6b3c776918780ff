/*
 * Holds the values of one configurable item row as plain fields with getters and setters. Nothing
 * is checked or converted, so the int fields are 0 and the strings null until set.
 */
package it.velreria.vimar.lib.beans;

/**
 * One row of configurable_items_table (VIDEOCAM, INTERCOM, DOOR, ADDICTIONAL, RINGTONE).
 */
public class ConfigurableItemDTO {

	private int id;
	private String description;
	private String function;
	private String targa;
	private String image_name;
	/**
	 * Free-form value text; for a VIDEOCAM item it holds the camera JSON described by IPCameraDTO.
	 */
	private String value;
	private int order_index;
	private String item_type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getTarga() {
		return targa;
	}

	public void setTarga(String targa) {
		this.targa = targa;
	}

	public String getImage_name() {
		return image_name;
	}

	public void setImage_name(String image_name) {
		this.image_name = image_name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getOrder_index() {
		return order_index;
	}

	public void setOrder_index(int order_index) {
		this.order_index = order_index;
	}

	public String getItem_type() {
		return item_type;
	}

	public void setItem_type(String item_type) {
		this.item_type = item_type;
	}
}
