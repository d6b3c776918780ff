/*
 * Holds a group's id, name, label and read-only flag, all set in the constructor. Only the label
 * has a setter, so the label can change while the id, name and flag stay fixed.
 */
package it.velreria.vimar.lib.beans;

/**
 * One row of groups.
 */
public class GroupDTO {

	private int id;
	private String groupName;
	private String groupLabel;
	private boolean readOnly;

	public GroupDTO(int id, String groupName, String groupLabel, boolean readOnly) {
		this.id = id;
		this.groupName = groupName;
		this.groupLabel = groupLabel;
		this.readOnly = readOnly;
	}

	public int getId() {
		return id;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getGroupLabel() {
		return groupLabel;
	}

	public void setGroupLabel(String groupLabel) {
		this.groupLabel = groupLabel;
	}

	public boolean isReadOnly() {
		return readOnly;
	}
}
