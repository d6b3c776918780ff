package it.velreria.vimar.lib.beans;

/**
 * One row of permissions; the description is a KEY_POLICY_* translation key.
 */
public class PermissionDTO {

	private String permissionName;
	private String permissionDescr;

	public PermissionDTO(String permissionName, String permissionDescr) {
		this.permissionName = permissionName;
		this.permissionDescr = permissionDescr;
	}

	public String getPermissionName() {
		return permissionName;
	}

	public String getPermissionDescr() {
		return permissionDescr;
	}
}
