package it.velreria.vimar.dmengine.module.sdk.serviceinterface;

import android.os.Bundle;

/**
 * Binder interface of DmService, shared with its clients.
 */
interface IDmService {
	void initializeEngine(String clientId, String pushId, String url, String instance, String group, String technology, String stage);
	String getTheme(String codice, String screen_resolution);
	String getMenu();
	String getMarkets();
	byte[] getImageData(String url);
	Map getImages(in List<String> urls);
	void checkUpdate(in Bundle data, String theme_resolution, boolean forcedUpdate);
	void checkRegistration(in Bundle data, boolean registrationMode, String externalCode);
	void getStatus(in Bundle data);
	void statusUpdate(in Bundle data, String service_id, String service_credit_used, String service_credit);
	void getRenewalPackages(in Bundle data, String serviceId);
	void sendFeedbackData(String xmlFeedbackData);
	void getZoneList(in Bundle data);
	void zoneChange(in Bundle data, String zoneCode);
	int registerClient(in Bundle data);
	void unregisterClient(in Bundle data);
	void getInstanceList(in Bundle data);
	void sendPurchaseNotify(in Bundle data, String serviceId, String zoneCode, String paymode, String price, String currency, String transactionId, String timestamp, String purchaseInfo);
	void pushRegistration(in Bundle data, String pushAction, String pushToken);
	void pushTail(in Bundle data);
	void pushAck(in Bundle data, String push_id);
	void processPushMessage(in Bundle data, String pushAction, String value);
	void mydmRegistration(in Bundle data, String username, String password);
	void registerUsername(in Bundle data, String username, String service_id, String marketUrl);
	void deregisterUsername(in Bundle data);
	void sessionStart(in Bundle data);
	void sessionStartTimeoutParameter(in Bundle data, int timeout);
	void sessionStartAllParameter(in Bundle data, int timeout, int age, String gender);
	void sessionStop(in Bundle data);
	void sessionUpdate(in Bundle data, int age, String gender);
	void logEvent(in Bundle data, String encodedString);
	void logEventCustom(in Bundle data, String event_code, String attributes);
	void logDebug(in Bundle data, String debugCode, String value);
	void logError(in Bundle data, String errorCode, String errorValue);
	void updateLocation(in Bundle data, float latitude, float longitude, float horizontalAccuracy, float altitude, float altitudeAccuracy);
	void resetLocation(in Bundle data);
	String getDmDataElement(String field);
	void setDmDataElement(String key, String value);
	void downloadMarkets(in Bundle data);
	void requestServiceOnDemand(in Bundle data, String servicecode, String languageCode, int dwnType);
}
