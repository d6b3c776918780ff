package it.velreria.vimar.doorentry.natives;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the panel's native door-entry library (JNI interface to the door-entry bus, audio
 * paths, camera switching and video levels). Plain Java: it keeps the values it is given for the
 * whole process, as the device would, and logs every command. Serial, MAC and versions are fixed
 * values of a stand-in device.
 */
public class VimarApiDoorEntry {

	private static final String TAG = VimarApiDoorEntry.class.getSimpleName();

	private static final String SERIAL_NUMBER = "VTS10-000001";
	private static final String MAC_ADDRESS = "00:0A:5C:00:00:01";
	private static final int VTS10_HW_VERSION = 2;
	/** 01963 interface: hardware version, software major, software minor */
	private static final byte[] IDN_DEV_TYPE = {3, 1, 4};

	private static final int DEFAULT_VIDEO_LEVEL = 128;

	// device state, shared by every instance like the single device behind the library
	private static int videoContrast = DEFAULT_VIDEO_LEVEL;
	private static int videoBrightness = DEFAULT_VIDEO_LEVEL;
	private static int videoColor = DEFAULT_VIDEO_LEVEL;
	private static int comType = 0;
	private static boolean soundToRoom = true;
	private static boolean soundToDoor = false;
	private static boolean userAbsent = false;
	private static boolean master = false;
	private static String fwUpdatePath;

	public VimarApiDoorEntry() {
	}

	public String getSerialNumber() {
		return SERIAL_NUMBER;
	}

	public String getMacAddress() {
		return MAC_ADDRESS;
	}

	public int getVTS10HWVersion() {
		return VTS10_HW_VERSION;
	}

	public byte[] getIdnDevType() {
		return IDN_DEV_TYPE.clone();
	}

	public synchronized int getIdnComType() {
		return comType;
	}

	public synchronized void setIdnComStop() {
		Log.i(TAG, "setIdnComStop");
		comType = 0;
	}

	/** switches on camera number of the panel at the bus address: a video self-activation (com type 5) */
	public synchronized void setTlcOn(byte busAddress, byte number) {
		Log.i(TAG, "setTlcOn address=" + (busAddress & 0xFF) + " number=" + number);
		comType = 5;
	}

	public synchronized int getVideoContrast() {
		return videoContrast;
	}

	public synchronized int getVideoBrightness() {
		return videoBrightness;
	}

	public synchronized int getVideoColor() {
		return videoColor;
	}

	public synchronized void setVideoContrast(int value) {
		Log.i(TAG, "setVideoContrast " + value);
		videoContrast = value;
	}

	public synchronized void setVideoBrightness(int value) {
		Log.i(TAG, "setVideoBrightness " + value);
		videoBrightness = value;
	}

	public synchronized void setVideoColor(int value) {
		Log.i(TAG, "setVideoColor " + value);
		videoColor = value;
	}

	/** true: installed as master, false: as secondary */
	public synchronized void cmdConfig(boolean isMaster) {
		Log.i(TAG, "cmdConfig master=" + isMaster);
		master = isMaster;
	}

	/** door-entry factory reset */
	public synchronized void cmdReset() {
		Log.i(TAG, "cmdReset");
		videoContrast = videoBrightness = videoColor = DEFAULT_VIDEO_LEVEL;
		comType = 0;
		soundToRoom = true;
		soundToDoor = false;
		userAbsent = false;
		master = false;
	}

	public synchronized void setUserAbsent(boolean absent) {
		Log.i(TAG, "setUserAbsent " + absent);
		userAbsent = absent;
	}

	public synchronized void soundPathToRoomOn() {
		Log.i(TAG, "soundPathToRoomOn");
		soundToRoom = true;
	}

	public synchronized void soundPathToRoomOff() {
		Log.i(TAG, "soundPathToRoomOff");
		soundToRoom = false;
	}

	public synchronized void soundPathToDoorOn() {
		Log.i(TAG, "soundPathToDoorOn");
		soundToDoor = true;
	}

	public synchronized void soundPathToDoorOff() {
		Log.i(TAG, "soundPathToDoorOff");
		soundToDoor = false;
	}

	/** the device reboots into the firmware update from fwPath (null: the SD card's default file) */
	public synchronized void rebootForFwUpdate(Context context, String fwPath) {
		Log.i(TAG, "rebootForFwUpdate " + fwPath);
		fwUpdatePath = fwPath == null ? "" : fwPath;
	}
}
