/*
 * Runs either a registration or a registration check through Verification, and reports the outcome
 * to the caller with a Message whose what is 2001, sent to the Messenger stored under "messenger"
 * in extras. Registration mode is on when either the extras flag "doRegistrationMode" or the
 * constructor flag is true. Check mode tests the network first: without a connection it replies
 * "noConnection" and never builds a Verification. In both modes, the reply copies the caller's
 * "uuid" and Verification's result fields into the bundle.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import it.velreria.vimar.dmengine.main.sdk.libcore.service.logics.Verification;
import it.velreria.vimar.lib.model.VimarCommonUtils;

/**
 * 
 * Thread che fa il check di una registrazione e al termine reinvia il risultato
 * al messenger del chiamante.
 * 
 */
public class CheckRegistrationThread extends Thread {
	private static final String TAG = CheckRegistrationThread.class.getSimpleName();
	private Context context;
	private Bundle extras;
	private String registrationCode;
	private static final String NAME = "CheckRegistrationThread";

	/**
	 * Bundle key under which each reply from Verification carries the constructor's doRegistration
	 * flag.
	 */
	public static final String DO_REGISTRATION_MODE_KEY = "do_registration_mode_key";
	private boolean doRegistrationMode;

	public CheckRegistrationThread(Context context, Bundle extras, boolean doRegistration, String registrationCode) {
		this.setName(NAME);
		this.context = context;
		this.extras = extras;
		this.doRegistrationMode = doRegistration;
		this.registrationCode = registrationCode;
	}

	public void run() {

		// Either source turns registration mode on, but only the constructor flag is echoed back
		// under DO_REGISTRATION_MODE_KEY. So the reply can say false even when the extras flag
		// chose this branch.
		if (extras.getBoolean("doRegistrationMode") || doRegistrationMode) {
			Log.d(TAG, "LD: Do registration mode = true");

			// With a null registration code, registration mode sends no reply at all.
			if (registrationCode != null) {
				Verification verification;

				try {
					// An InterruptedException from building or running Verification skips the
					// reply, so the caller hears nothing.
					verification = new Verification(context, extras, registrationCode);
					verification.doRegistration();

					Message msg = Message.obtain(null, 2001);
					Bundle data = new Bundle();

					data.putSerializable("msg_uuid", extras.getString("uuid"));
					data.putString("msg_result", verification.bundleMsgResult);
					data.putString("msg_message", verification.bundleMsgMessage);
					data.putString("msg_registration_code", verification.bundleMsgDMRegistrationCode);
					data.putBoolean(DO_REGISTRATION_MODE_KEY, doRegistrationMode);
					data.putSerializable("msg_configuration_infos", verification.bundleMsgConfigurationInfos);
					msg.setData(data);
					
					try {
						((Messenger) extras.getParcelable("messenger")).send(msg);
					} catch (RemoteException e) {
						e.printStackTrace();
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

		} else {
			Log.d(TAG, "LD: Do registration mode = false");
			if (!(VimarCommonUtils.fastNetworkCheck(context))){
				Message msg = Message.obtain(null, 2001);
				Bundle data = new Bundle();
				
				// The no-connection reply has no registration code and no mode flag, and its
				// configuration infos entry is explicitly null.
				data.putString("msg_uuid", extras.getString("uuid"));
				data.putString("msg_result", "noConnection");
				data.putString("msg_message", "noConnection");
				data.putSerializable("msg_configuration_infos", null);
				msg.setData(data);
				
				try {
					((Messenger) extras.getParcelable("messenger")).send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				
			}else{
				Verification verification = null;

				try {
					verification = new Verification(context, extras, registrationCode);
					verification.doRegistrationCheck();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// In check mode a reply is sent only when Verification produced a result; a null
				// result leaves the caller without a message.
				if (verification.bundleMsgResult != null) {

					Message msg = Message.obtain(null, 2001);
					Bundle data = new Bundle();

					data.putSerializable("msg_uuid", extras.getString("uuid"));
					data.putString("msg_result", verification.bundleMsgResult);
					data.putString("msg_message", verification.bundleMsgMessage);
					data.putString("msg_registration_code", verification.bundleMsgDMRegistrationCode);
					data.putBoolean(DO_REGISTRATION_MODE_KEY, doRegistrationMode);
					data.putSerializable("msg_configuration_infos", verification.bundleMsgConfigurationInfos);
					msg.setData(data);

					try {
						((Messenger) extras.getParcelable("messenger")).send(msg);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}
}
