/*
 * Asks the server to change the on-demand status of a service in a category and reports the
 * outcome as a 1008 Message through the Messenger in the extras Bundle. The service id, category
 * id and status flag are read from the extras in run, not taken by the constructor. Without
 * network a noConnection reply is sent at once. Otherwise a reply follows the server call, also
 * when the call throws.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import it.velreria.vimar.dmengine.main.sdk.libcore.platform.ServerConnectionInterface;
import it.velreria.vimar.lib.model.VimarCommonUtils;

import java.util.HashMap;

public class RequestServiceOnDemandThread extends Thread {

    private Context context;
    private String bundleMsgResult = null;
    private String bundleMsgMessage = null;
    private Bundle extras;
    private String serviceID = null;
    private String categoryID = null;
    private int statusFlag = 0;
    private static final String NAME = "RequestServiceOnDemandThread";

    public RequestServiceOnDemandThread(Context ctx, Bundle b) {
	setName(NAME);
	this.context = ctx;
	this.extras = b;

    }

    public void run() {

	if (!VimarCommonUtils.fastNetworkCheck(context)) {
	    Message reply = Message.obtain(null, 1008);
	    Bundle bundle = new Bundle();
	    bundle.putString("msg_uuid", extras.getString("uuid"));
	    bundle.putString("msg_result", "noConnection");
	    bundle.putString("msg_message", "noConnection");
	    reply.setData(bundle);

	    try {
		Messenger appMessenger = (Messenger) extras.getParcelable("messenger");
		appMessenger.send(reply);
	    } catch (RemoteException e) {
		e.printStackTrace();
	    }
	} else {
	    HashMap<String, String> results = null;
	    try {

		serviceID = extras.getString("SERVICE_ID");
		categoryID = extras.getString("CATEGORY_ID");
		// Bundle.getInt returns 0 when SERVICE_STATUS is absent, so a missing flag is sent as 0.
		statusFlag = extras.getInt("SERVICE_STATUS");

		results = ServerConnectionInterface.serviceOnDemand(serviceID, categoryID, statusFlag);

	    } catch (Exception e) {
		bundleMsgResult = "error";
		bundleMsgMessage = e.getMessage();
		e.printStackTrace();
	    }

	    // A dm-result other than ok or error leaves both fields null, and the reply then carries
	    // nulls.
	    if (results != null) {
		if (results.get("dm-result").compareTo("ok") == 0) {
		    bundleMsgResult = "ok";
		    // An ok result here passes on the server's return message rather than the literal
		    // "ok".
		    bundleMsgMessage = results.get("dm-returnMessage");

		} else if (results.get("dm-result").compareTo("error") == 0) {
		    bundleMsgResult = "error";
		    bundleMsgMessage = results.get("dm-returnMessage");
		}
	    }

	    Message reply = Message.obtain(null, 1008);
	    Bundle bundle = new Bundle();
	    bundle.putSerializable("msg_uuid", extras.getString("uuid"));
	    bundle.putString("msg_result", bundleMsgResult);
	    bundle.putString("msg_message", bundleMsgMessage);
	    reply.setData(bundle);
	    try {
		Messenger appMessenger = (Messenger) extras.getParcelable("messenger");
		appMessenger.send(reply);
	    } catch (RemoteException e) {
		e.printStackTrace();
	    }

	}
    }

    enum status {
	active, disactive
    }

}
