/*
 * Fetches the zone list from the server on its own thread, parses its XML into a ZoneListParser
 * and returns it, parcelled under "msg_zone_list", through the Messenger stored as "messenger" in
 * the extras. run checks the network first; offline it replies with what code 2001 and
 * "noConnection". Online it calls zoneList and maps "dm-result" to a result. It parses the
 * "entity" XML only when that result is "ok", and it always replies with what code 2010.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import it.velreria.vimar.dmengine.main.sdk.libcore.parsers.ZoneListParser;
import it.velreria.vimar.dmengine.main.sdk.libcore.platform.ServerConnectionInterface;
import it.velreria.vimar.lib.model.VimarCommonUtils;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ZoneListThread extends Thread {

	private Context context;
	private static final String NAME = "ZoneListThread";
	private Bundle extras;

	public ZoneListThread(Context context, Bundle extras) {
		this.setName(NAME);
		this.context = context;
		this.extras = extras;
	}

	private String bundleMsgResult = null;
	private String bundleMsgMessage = null;
	/**
	 * Stays null unless the server answered "ok" and parsing succeeded; it is put in the reply
	 * either way.
	 */
	private ZoneListParser bundleMsgZoneList = null;

	public void run() {
		if(!VimarCommonUtils.fastNetworkCheck(context)) {
			
			// Shares what code 2001 with ZoneChangeThread's offline reply; "msg_uuid" ties the
			// reply to its request.
			Message msgReturnFalse = Message.obtain(null, 2001);

			Bundle b = new Bundle();
			b.putString("msg_uuid", extras.getString("uuid"));
			b.putString("msg_result", "noConnection");
			b.putString("msg_message", "noConnection");
			b.putSerializable("msg_configuration_infos", null);

			msgReturnFalse.setData(b);
			
			try {
				((Messenger)this.extras.getParcelable("messenger")).send(msgReturnFalse);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		else {

			HashMap<String, String> zoneListResults = null;

			try {
				zoneListResults = ServerConnectionInterface.zoneList();
			} catch (IOException e) {
				// An IOException leaves zoneListResults null, so the reply carries "error", the
				// exception text and a null zone list.
				bundleMsgResult = "error";
				bundleMsgMessage = e.getMessage();

				e.printStackTrace();
			}

			if(zoneListResults != null) {
				if(zoneListResults.get("dm-result").compareTo("ok") == 0) {
					bundleMsgResult = "ok";
					bundleMsgMessage = "ok";

					String zoneListXml = zoneListResults.get("entity"); 
					// The zone XML comes in the "entity" field. If parsing throws, the result
					// is "error" with the exception text and "msg_zone_list" is null.
					try {
						bundleMsgZoneList = new ZoneListParser(zoneListXml);
					} catch (ParserConfigurationException e) {
						bundleMsgResult = "error";
						bundleMsgMessage = e.getMessage();
						e.printStackTrace();
					} catch (SAXException e) {
						bundleMsgResult = "error";
						bundleMsgMessage = e.getMessage();
						e.printStackTrace();
					} catch (IOException e) {
						bundleMsgResult = "error";
						bundleMsgMessage = e.getMessage();
						e.printStackTrace();
					}

				}
				else if(zoneListResults.get("dm-result").compareTo("error") == 0) {
					bundleMsgResult = "error";
					bundleMsgMessage = zoneListResults.get("dm-returnMessage");
				}
				else if(zoneListResults.get("dm-result").compareTo("noZone") == 0) {
					bundleMsgResult = "forbidden";
					bundleMsgMessage = zoneListResults.get("dm-returnMessage");
				}
			}

			Message msgReturn = Message.obtain(null, 2010);

			Bundle b = new Bundle();

			b.putSerializable("msg_uuid", extras.getString("uuid"));
			b.putString("msg_result", bundleMsgResult);
			b.putString("msg_message", bundleMsgMessage);
			// putParcelable requires ZoneListParser to be Parcelable; a null list is passed
			// through when nothing was parsed.
			b.putParcelable("msg_zone_list", bundleMsgZoneList);


			msgReturn.setData(b);

			try {
				((Messenger)this.extras.getParcelable("messenger")).send(msgReturn);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
