/*
 * Declares callbacks for the replies that MessagesHandlerCore dispatches by message code, adding
 * registration, zone, instance, push, username, session, logging and location replies to those in
 * OnMessageReceivedListenerModule. When the handler calls one of these, the Message it passes
 * already has the app's class loader set on its Bundle.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.service.client;

import android.os.Message;

import it.velreria.vimar.dmengine.module.sdk.libmodule.service.client.OnMessageReceivedListenerModule;

public interface OnMessageReceivedListenerCore extends OnMessageReceivedListenerModule {

  void onGetRenewalPackagesReceived(Message msg);
  void onCheckRegistrationReceived(Message msg);
  void onCheckUpdateReceived(Message msg);
  void onZoneListReceived(Message msg);
  void onZoneChangeReceived(Message msg);
  void onInstanceToChoose(Message msg);
  /**
   * onInstanceChoosen answers code 2020 and onInstanceToChoose answers 2030; renaming either means
   * changing the handler's calls too.
   */
  void onInstanceChoosen(Message msg);
  void onRegistrationcodeInsert(Message msg);
  void onMydmRegistrationReceived(Message msg);
  void onPushTokenReceived(Message msg);
  void onPushMessageReceived(Message msg);
  void onPushTailXmlReceived(Message msg);
  void onPushMessageAPSReceived(Message msg);
  void onPushMessageStatementReceived(Message msg);
  void onRegisterUsernameReceived(Message msg);
  void onDeregisterUsernameReceived(Message msg);
  void onSessionStartReceived(Message msg);
  void onSessionStopReceived(Message msg);
  void onSessionUpdateReceived(Message msg);
  void onSessionLogEventReceived(Message msg);
  void onSessionLogEventCustom(Message msg);
  void onSessionLogDebugReceived(Message msg);
  void onSessionLogErrorReceived(Message msg);
  void onLocationUpdateReceived(Message msg);

}
