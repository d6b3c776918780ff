/*
 * Polls the server for queued push messages on a background thread and relays each one to the
 * client through the Messenger stored in the extras Bundle. run first makes a quick network check.
 * When it fails, one 2070 reply marked noConnection goes back. Otherwise doPushTailCheck calls the
 * server, parses the returned entity into messages and sends one 2070 reply per message. The ids
 * of the received messages are joined and handed to a PushAckThread, which is started only if
 * every send succeeded. The extras must hold a "uuid" string and a "messenger" parcelable.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import it.velreria.vimar.dmengine.main.sdk.libcore.dataclasses.PushTailXml;
import it.velreria.vimar.dmengine.main.sdk.libcore.parsers.PushXmlParser;
import it.velreria.vimar.dmengine.main.sdk.libcore.platform.ServerConnectionInterface;
import it.velreria.vimar.lib.model.VimarCommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class PushTailThread extends Thread {

    private Context context;
    /**
     * Outcome of the last check as set by doPushTailCheck: "ok", "error", "killApp" or
     * "noConnection", with bundleMsgMessage holding the matching text.
     */
    public String bundleMsgResult = null;
    public String bundleMsgMessage = null;
    private Bundle extras;
    private static final String NAME = "PushTailThread";
    private static final String TAG = PushTailThread.class.getSimpleName();

    public PushTailThread(Context context, Bundle extras) {
	this.context = context;
	setName(NAME);
	this.extras = extras;
    }

    public void run() {

	// No server call is made without a usable network, but the client still gets one reply tagged
	// with its uuid.
	if (!VimarCommonUtils.fastNetworkCheck(context)) {
	    Message reply = Message.obtain(null, 2070);
	    Bundle bundle = new Bundle();
	    bundle.putString("msg_uuid", extras.getString("uuid"));
	    bundle.putString("msg_result", NAME);
	    bundle.putString("msg_message", "noConnection");
	    bundle.putSerializable("msg_configuration_infos", null);
	    reply.setData(bundle);
	    try {
		Messenger appMessenger = (Messenger) extras.getParcelable("messenger");
		appMessenger.send(reply);
	    } catch (RemoteException e) {
		e.printStackTrace();
	    }
	} else {
	    // Parser and I/O failures from the XML step are only logged, so in that case no reply
	    // reaches the client.
	    try {
		doPushTailCheck();
	    } catch (ParserConfigurationException e) {
		Log.w(TAG, e);
	    } catch (SAXException e) {
		Log.w(TAG, e);
	    } catch (IOException e) {
		Log.w(TAG, e);
	    }

	}
    }

    public void doPushTailCheck() throws ParserConfigurationException, SAXException, IOException {

	HashMap<String, String> pushTailCheckResults = null;

	try {
	    // An IOException is caught below and leaves the map null. The whole reply section is then
	    // skipped, so a failed call sends nothing to the client.
	    pushTailCheckResults = ServerConnectionInterface.pushTail();

	    Log.i(TAG + " call done", "PUSH TAIL RESULTS = " + pushTailCheckResults.get("dm-result"));

	} catch (IOException e) {
	    e.printStackTrace();

	    bundleMsgResult = "noConnection";
	    bundleMsgMessage = e.getMessage();

	}

	if (pushTailCheckResults != null) {
	    // Branches on the server's dm-result. Only "ok" carries messages to relay; "error" and
	    // every other value just record a result and a return message.
	    if (pushTailCheckResults.get("dm-result").compareTo("ok") == 0) {
		bundleMsgResult = "ok";
		bundleMsgMessage = "ok";

		// COSTRUTTORE DELL'OGGETTO CHE PARSA L'XML
		PushXmlParser xmlParser = new PushXmlParser(pushTailCheckResults.get("entity"));

		StringBuilder idMessages = new StringBuilder();
		ArrayList<PushTailXml> messages = new ArrayList<PushTailXml>();

		messages = xmlParser.getMessages();

		try {
		    // Joins the ids with commas and no trailing separator: ids 7, 9 and 12 give "7,9,12",
		    // and a single message gives just its id.
		    for (int i = 0; i < messages.size(); i++) {
			idMessages = idMessages.append(messages.get(i).getId());
			if (i != (messages.size() - 1))
			    idMessages = idMessages.append(",");
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
		// An empty message list leaves the id string empty, so no reply is sent and no ack thread
		// is created.
		if (idMessages.length() > 0) {
		    // The ack runs on its own thread, started only after every reply below was delivered,
		    // so undelivered messages stay queued on the server.
		    PushAckThread ackThread = new PushAckThread(context, extras, idMessages.toString());
		    // Set to false by any failed send, which keeps the ack thread from being started.
		    boolean allSent = true;
		    // send back one by one the messages returned by the server
		    for (int i = 0; i < messages.size(); i++) {
			// Each server message gets its own reply carrying the uuid, payload and payload
			// statement, with no result field. A failed send is logged and the loop continues.
			Message reply = Message.obtain(null, 2070);
			Bundle bundle = new Bundle();
			bundle.putSerializable("msg_uuid",
				extras.getString("uuid"));
			bundle.putString("msg_message", messages.get(i).getPayload());
			bundle.putString("msg_message_xml", messages.get(i).getPayloadStatement());
			reply.setData(bundle);
			try {
			    Messenger appMessenger = (Messenger) extras.getParcelable("messenger");
			    appMessenger.send(reply);
			} catch (RemoteException e) {
			    allSent = false;
			    Log.w(TAG, e);
			}
		    }
		    if (allSent) {
			ackThread.start();
		    }
		}
	    } else if (pushTailCheckResults.get("dm-result").compareTo("error") == 0) {
		bundleMsgResult = "error";
		bundleMsgMessage = pushTailCheckResults.get("dm-returnMessage");

	    } else {
		// Any dm-result other than ok or error, including an unknown value, is recorded as
		// killApp.
		bundleMsgResult = "killApp";
		bundleMsgMessage = pushTailCheckResults.get("dm-returnMessage");
	    }
	}

    }
}
