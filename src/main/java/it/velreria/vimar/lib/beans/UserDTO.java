/*
 * A users row as read by ContentDataWrapper, mutable only in username and password. Login checks
 * and password writes hash the text themselves; this object never hashes.
 */
package it.velreria.vimar.lib.beans;

/**
 * One row of users. The password is the stored md5, or the typed text in a login request.
 */
public class UserDTO {

	private int id;
	private String username;
	private String password;
	private String label;
	/**
	 * A value of 1 marks the user that getDefaultUser returns, and getCurrentUser falls back to
	 * that user when nobody is logged in.
	 */
	private int defaultFlag;
	/**
	 * True only when the row's readonly column holds exactly 1.
	 */
	private boolean readOnly;

	public UserDTO() {
	}

	public UserDTO(int id, String username, String password, String label, int defaultFlag, boolean readOnly) {
		this.id = id;
		this.username = username;
		this.password = password;
		this.label = label;
		this.defaultFlag = defaultFlag;
		this.readOnly = readOnly;
	}

	public int getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLabel() {
		return label;
	}

	public int getDefaultFlag() {
		return defaultFlag;
	}

	public boolean isReadOnly() {
		return readOnly;
	}
}
