/*
 * Requests the renewal packages for serviceId, parses the returned entity XML into a
 * RenewalPackagesParser, and replies to the caller's Messenger with result, message and parsed
 * options. Without network it replies "noConnection" using what 2001 and a null configuration
 * infos entry. The normal reply uses what 1003 and carries the options as a parcelable. A
 * "dm-result" other than "ok" or "error" leaves result and message null in that reply.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import it.velreria.vimar.dmengine.main.sdk.libcore.platform.ServerConnectionInterface;
import it.velreria.vimar.dmengine.module.sdk.libmodule.parsers.RenewalPackagesParser;
import it.velreria.vimar.lib.model.VimarCommonUtils;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Each instance handles one serviceId request; its result fields are filled during run and read
 * when the reply is built.
 */
public class GetRenewalPackageThread extends Thread {
	private Context context;
	private Bundle extras;
	private String serviceId;
	private String bundleMsgResult = null;
	private String bundleMsgMessage = null;
	/**
	 * Stays null unless the reply is "ok" and the XML parses, and is sent as null otherwise.
	 */
	private RenewalPackagesParser bundleMsgRenewalOptions = null;
	private static final String NAME = "GetRenewalPackageThread";

	public GetRenewalPackageThread(Context context, Bundle extras, String serviceId) {
		this.setName(NAME);
		this.context = context;
		this.extras = extras;
		this.serviceId = serviceId;
	}

	public void run() {

		if (!(VimarCommonUtils.fastNetworkCheck(context))) {
			Message msg = Message.obtain(null, 2001);
			Bundle data = new Bundle();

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

		} else {
			HashMap<String, String> renewalPackageResults = null;

			try {

				renewalPackageResults = ServerConnectionInterface.renewalPackages(serviceId);
			} catch (IOException e1) {
				bundleMsgResult = "error";
				bundleMsgMessage = e1.getMessage();
				e1.printStackTrace();
			}

			// A failed call leaves this map null, so the reply carries the "error" and exception
			// message set in the catch.
			if (renewalPackageResults != null) {

				// Case-sensitive comparison; a missing "dm-result" key would make this call throw.
				if (renewalPackageResults.get("dm-result").compareTo("ok") == 0) {
					bundleMsgResult = "ok";
					bundleMsgMessage = "ok";
					String renewalPackagesXml = renewalPackageResults.get("entity");

					// A parse failure is only logged, so the reply still says "ok" but has null
					// renewal options.
					try {
						bundleMsgRenewalOptions = new RenewalPackagesParser(renewalPackagesXml);
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else if (renewalPackageResults.get("dm-result").compareTo("error") == 0) {

					bundleMsgResult = "error";
					bundleMsgMessage = renewalPackageResults.get("dm-returnMessage");
				}

			}

			Message msg = Message.obtain(null, 1003);
			Bundle data = new Bundle();

			data.putSerializable("msg_uuid", extras.getString("uuid"));
			data.putString("msg_result", bundleMsgResult);
			data.putString("msg_message", bundleMsgMessage);
			// Sent under the same reply as the status, so the caller should check "msg_result"
			// before using the options.
			data.putParcelable("msg_renewal_options", bundleMsgRenewalOptions);

			msg.setData(data);

			try {
				((Messenger) extras.getParcelable("messenger")).send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
	}
}
