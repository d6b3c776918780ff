/*
 * Asks the server for the status of services on a background thread, stores each returned service
 * through DmServiceCommons.serviceRepositoryManager, and replies to the caller through the
 * Messenger kept under "messenger" in the extras. When fastNetworkCheck fails, run sends a 2001
 * message with result "noConnection" and makes no server call. Otherwise it builds a request XML
 * with ServiceStatusXmlCreator, sends it with ServerConnectionInterface.servicesStatus, and parses
 * the "entity" of an ok answer with GetStatusParser. It then sends a 1005 message whose result,
 * text and status list come from the three bundleMsg fields filled along the way.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import it.velreria.vimar.dmengine.main.sdk.libcore.parsers.ServiceStatusXmlCreator;
import it.velreria.vimar.dmengine.main.sdk.libcore.platform.ServerConnectionInterface;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.DmServiceCommons;
import it.velreria.vimar.dmengine.module.sdk.libmodule.dataclasses.GetStatusService;
import it.velreria.vimar.dmengine.module.sdk.libmodule.parsers.GetStatusParser;
import it.velreria.vimar.lib.model.VimarCommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class GetStatusThread extends Thread{
	private final static String NAME = "GetStatusThread";
	private Context context;
	private Bundle extras;
	/**
	 * These three fields hold the result, text and parsed services for the 1005 reply; run fills
	 * them, and any left null are sent as null.
	 */
	private String bundleMsgResult = null;
	private String bundleMsgMessage = null;
	private ArrayList<GetStatusService> bundleMsgStatus = null;
	
	
	/**
	 * The extras must hold the caller's "uuid" string and its Messenger under "messenger"; both
	 * are read only when a reply is built.
	 */
	public GetStatusThread(Context context, Bundle extras) {
		setName(NAME);
		
		this.context			= context;
		this.extras 			= extras;
		
	}
	
	@Override
	public void run() {
		
		if(!VimarCommonUtils.fastNetworkCheck(context)){
			Message msg = Message.obtain(null, 2001);
			Bundle bundle = new Bundle();
			bundle.putString("msg_uuid", extras.getString("uuid"));
			bundle.putString("msg_result", "noConnection");
			bundle.putString("msg_message", "noConnection");
			// msg_status is put as null, so the key is present but carries no list.
			bundle.putSerializable("msg_status", null);
			msg.setData(bundle);
			try {
				Messenger mess = (Messenger)extras.getParcelable("messenger");
				mess.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}else{
			
			String serviceStatusXml = null;
			try {
				// If building the XML fails, the error is only printed and serviceStatusXml stays
				// null when it is passed to servicesStatus.
				serviceStatusXml = ServiceStatusXmlCreator.createStatusUpdateXml();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			HashMap<String, String> serviceStatusResults = null;
			try {
				serviceStatusResults = ServerConnectionInterface.servicesStatus(serviceStatusXml);
			} catch (IOException e) {
				bundleMsgResult = "error";	
				bundleMsgMessage = e.getMessage();
				e.printStackTrace();
			}
			if(serviceStatusResults != null){
				// Only "ok" and "error" are handled; any other dm-result leaves the three fields
				// null and the reply is still sent.
				if(serviceStatusResults.get("dm-result").compareTo("ok") == 0){
					// These are set before parsing; a parser exception below overwrites them with
					// "error", so the reply can report error even though the server said ok.
					bundleMsgResult = "ok";
					bundleMsgMessage = "ok";
					serviceStatusXml = serviceStatusResults.get("entity");
					
					GetStatusParser tempGetStatusParser = null;
					try {
						tempGetStatusParser = new GetStatusParser(serviceStatusXml);
						bundleMsgStatus = tempGetStatusParser.getStatus();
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
					// If the parser could not be built, tempGetStatusParser is null and no service
					// is stored; getStatus is called again to feed the loop.
					if (tempGetStatusParser != null)
					if (tempGetStatusParser.getStatus() != null){
						for (GetStatusService service : tempGetStatusParser.getStatus()){
							// Each service is inserted or updated and its used credits are reset
							// to 0; a failure on one service is printed and the loop goes on with
							// the next.
							try
					         {
					             DmServiceCommons.serviceRepositoryManager.insertUpdateServiceStatus(service);
					             DmServiceCommons.serviceRepositoryManager.updateCreditsUsed(service.getId(), 0);
					         }
					         catch(Exception e) { e.printStackTrace(); };
						}
					}
				}else if(serviceStatusResults.get("dm-result").compareTo("error") == 0){
					bundleMsgResult = "error";
					bundleMsgMessage = serviceStatusResults.get("dm-returnMessage");
				}
				
			}
			// This reply is sent after every online outcome, including the error cases above.
			Message msg = Message.obtain(null, 1005);
			Bundle bundle = new Bundle();
			bundle.putSerializable("msg_uuid", extras.getString("uuid"));
			bundle.putString("msg_result", bundleMsgResult);
			bundle.putString("msg_message", bundleMsgMessage);
			bundle.putParcelableArrayList("msg_status", bundleMsgStatus);
			msg.setData(bundle);
			try {
				Messenger mess = (Messenger)extras.getParcelable("messenger");
				mess.send(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
}
