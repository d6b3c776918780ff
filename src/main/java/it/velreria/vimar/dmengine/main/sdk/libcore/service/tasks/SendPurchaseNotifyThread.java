/*
 * Notifies the server of a purchase and reports the result through the Messenger in the extras
 * Bundle. The purchase details are renewal, payment mode, amount, currency, transaction id,
 * timestamp and extra info. Without network a noConnection reply goes back at once. Otherwise the
 * server call is made, and its dm-result is mapped to ok or error in a reply tagged with the
 * request's uuid. The purchase values are kept as strings and passed to the server in the order
 * given.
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

public class SendPurchaseNotifyThread extends Thread {

    private Context context;
    private String bundleMsgResult = null, bundleMsgMessage = null, renewal = null, paymode = null, amount = null,
	    currency = null, transactionid = null, timestamp = null, info = null;
    private static final String NAME = "SendPurchaseNotifyThread";
    private Bundle extras;

    /**
     * Each purchase value is stored as given and forwarded in this order to sendPurchaseNotify.
     */
    public SendPurchaseNotifyThread(Context ctx, Bundle b, String serviceId, String renewal, String paymode,
	    String amount, String currency, String transactionid, String timestamp, String info) {
	setName(NAME);

	this.context = ctx;
	this.extras = b;
	this.renewal = renewal;
	this.paymode = paymode;
	this.amount = amount;
	this.currency = currency;
	this.transactionid = transactionid;
	this.timestamp = timestamp;
	this.info = info;

    }

    public void run() {

	if (!VimarCommonUtils.fastNetworkCheck(context)) {
	    Message reply = Message.obtain(null, 2001);
	    Bundle bundle = new Bundle();
	    bundle.putString("msg_uuid", extras.getString("uuid"));
	    bundle.putString("msg_result", "noConnection");
	    bundle.putString("msg_message", "noConnection");
	    bundle.putSerializable("msg_status", null);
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

		results = ServerConnectionInterface.sendPurchaseNotify(renewal, paymode, amount, currency,
			transactionid, timestamp, info);

	    } catch (Exception e) {
		bundleMsgResult = "error";
		bundleMsgMessage = e.getMessage();
		e.printStackTrace();
	    }

	    // A dm-result other than ok or error leaves the fields unchanged. They are null unless the
	    // call threw, so the reply then carries nulls.
	    if (results != null) {
		if (results.get("dm-result").compareTo("ok") == 0) {
		    bundleMsgResult = "ok";
		    bundleMsgMessage = "ok";

		} else if (results.get("dm-result").compareTo("error") == 0) {
		    bundleMsgResult = "error";
		    bundleMsgMessage = results.get("dm-returnMessage");
		}
	    }

	    Message reply = Message.obtain(null, 1007);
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
}
