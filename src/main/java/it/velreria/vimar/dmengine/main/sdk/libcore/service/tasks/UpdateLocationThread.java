/*
 * Copies a location fix, or a cleared one, into the shared DmData singleton on its own thread,
 * then acknowledges through the Messenger under "messenger" in the extras with what code 4080. The
 * two-argument constructor leaves every coordinate null, so running it clears the stored location;
 * the seven-argument one stores the given floats. No network check or server call is made, and the
 * reply's "msg_result" is always "OK".
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import it.velreria.vimar.dmengine.main.sdk.libcore.service.DmData;

public class UpdateLocationThread extends Thread {

	/**
	 * Boxed Float so that null can mean no value; all five stay null when the short constructor is
	 * used.
	 */
	private Float latitude;
	private Float longitude;
	private Float orizontalAccuracy;
	private Float altitude;
	private Float verticalAccuracy;
	private static final String NAME = "UpdateLocationThread";	
	private Bundle extras;

	public UpdateLocationThread (Context context, Bundle extras) {
		this.setName(NAME);
		this.extras = extras;
		this.latitude = null;
		this.longitude = null;
		this.orizontalAccuracy = null;
		this.verticalAccuracy = null;
		this.altitude = null;
	}

	/**
	 * Parameter order is latitude, longitude, horizontal accuracy, altitude, vertical accuracy;
	 * the context is not kept.
	 */
	public UpdateLocationThread (Context context, Bundle extras, float latitude, float longitude, float orizontalAccurancy, float altitude, float verticalAccuracy) {
		this.setName(NAME);
		this.extras = extras;
		this.latitude = latitude;
		this.longitude = longitude;
		this.orizontalAccuracy = orizontalAccurancy;
		this.verticalAccuracy = verticalAccuracy;
		this.altitude = altitude;
	}


	public String bundleMsgResult = null;
	public String bundleMsgMessage = null;

	public void run() {
		this.doUpdateLocation();
	}


	public void doUpdateLocation() {

		// Each setter is called even with null, so these values replace whatever DmData held
		// before.
		DmData.getDmData().setLatitude(this.latitude);
		DmData.getDmData().setLongitude(this.longitude);
		DmData.getDmData().setOrizontalAccuracy(this.orizontalAccuracy);
		DmData.getDmData().setAltitude(this.altitude);
		DmData.getDmData().setVerticalAccuracy(this.verticalAccuracy);


		String msgMessage = null;
		// The message is read back from DmData, not from the fields. Only when all five values are
		// non-null is it "Update Location upgraded"; a single null makes it "Reset Location".
		if(DmData.getDmData().getLatitude() != null && DmData.getDmData().getLongitude() != null &&
				DmData.getDmData().getOrizontalAccuracy() != null &&
				DmData.getDmData().getAltitude() != null && DmData.getDmData().getVerticalAccuracy() != null) {
			msgMessage = "Update Location upgraded";
		}
		else {
			msgMessage = "Reset Location";
		}

		Message msgReturn = Message.obtain(null, 4080);

		Bundle b = new Bundle();

		b.putSerializable("msg_uuid", extras.getString("uuid"));
		b.putString("msg_result", "OK");
		b.putString("msg_message", msgMessage);

		msgReturn.setData(b);
		try {
			((Messenger)this.extras.getParcelable("messenger")).send(msgReturn);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
