/*
 * Callbacks for the replies MessagesHandlerModule dispatches, one per message code from 1001 to
 * 1009; each receives the raw Message, whose data Bundle already uses the app class loader.
 */
package it.velreria.vimar.dmengine.module.sdk.libmodule.service.client;

import android.os.Message;

public interface OnMessageReceivedListenerModule {
	  public void onRegisterClientReceived(Message msg);
	  public void onUnregisterClientReceived(Message msg);
	  public void onGetRenewalPackagesReceived(Message msg);
	  public void onStatusUpdateReceived(Message msg);
	  public void onGetStatusReceived(Message msg);
	  public void onSendFeedbackDataReceived(Message msg);
	  public void onSendPurchaseNotifyDataReceived(Message msg);
	  public void onMarketServiceUpdateReceived(Message msg);
	  public void onGetMarketsReceived(Message msg);
}
