/*
 * Holds one camera's settings as plain fields whose initializers supply the defaults, so a new
 * object holds no nulls. Strings start empty, the channel starts at -1 and the stream index at 0.
 * The port, width and height are kept as strings, so any numeric use has to parse them first.
 */
package it.velreria.vimar.lib.beans;

/**
 * An IP camera, kept as JSON in the value of a VIDEOCAM item. Keys missing from the JSON keep these
 * defaults (channel -1 = none).
 */
public class IPCameraDTO {

	private String name = "";
	private String camCodec = "";
	private String networkProtocol = "";
	private String ipAddress = "";
	private String ipPort = "";
	/**
	 * Stays at -1 when the JSON has no channel, which keeps it apart from a real channel 0.
	 */
	private int channel = -1;
	private String width = "";
	private String height = "";
	private String username = "";
	/**
	 * Credentials default to empty strings, not null, so they can be read and compared without a
	 * null check.
	 */
	private String password = "";
	private int elvoxStreamIndex = 0;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCamCodec() {
		return camCodec;
	}

	public void setCamCodec(String camCodec) {
		this.camCodec = camCodec;
	}

	public String getNetworkProtocol() {
		return networkProtocol;
	}

	public void setNetworkProtocol(String networkProtocol) {
		this.networkProtocol = networkProtocol;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getIpPort() {
		return ipPort;
	}

	public void setIpPort(String ipPort) {
		this.ipPort = ipPort;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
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

	public int getElvoxStreamIndex() {
		return elvoxStreamIndex;
	}

	public void setElvoxStreamIndex(int elvoxStreamIndex) {
		this.elvoxStreamIndex = elvoxStreamIndex;
	}
}
