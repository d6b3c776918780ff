/*
 * Wraps each server endpoint in a static method that sends one HTTP POST and turns the reply into
 * a map of strings, or a Bundle for images. Each method builds a new instance, whose constructor
 * sets the timeouts and the shared identity headers from the DmData singleton. The method then
 * points the request at the base URL plus an endpoint name, adds its own headers, and runs the
 * request through a new DefaultHttpClient. It copies the first value of selected reply headers
 * into the result, and reads the body only when the result header holds the expected keyword. Some
 * calls store the user or session token they receive in DmData, and later session calls send that
 * stored token back.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import it.velreria.vimar.dmengine.main.sdk.libcore.service.DmData;
import it.velreria.vimar.dmengine.module.sdk.libcommons.utils.CommonUtils;

import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ServerConnectionInterface {

	/**
	 * Result key for the reply body: a String in every map, and a Bitmap in the Bundle that
	 * downloadImage returns. It is present only when the body was actually read.
	 */
	public static final String HASHMAP_KEY_ENTITY = "entity";

	/**
	 * Each HASHMAP_KEY_* string is used twice: first as the reply header name passed to
	 * getHeaders, then as the key the copied value is stored under. Callers therefore look results
	 * up by the same name the server sends.
	 */
	public static final String HASHMAP_KEY_RETURN_CODE = "dm-returnCode";
	public static final String HASHMAP_KEY_RETURN_MESSAGE = "dm-returnMessage";
	public static final String HASHMAP_KEY_RESULT = "dm-result";
	/**
	 * Same text as HEADER_KEY_REGISTRATION_CODE, so one name serves as both the request header and
	 * the reply header.
	 */
	public static final String HASHMAP_KEY_RETURN_DM_REGISTRATION_CODE = "dm-registrationCode";
	/**
	 * Same text as HEADER_KEY_SESSION_USER_TOKEN; registerUsername reads it from the reply, and
	 * the session calls send it on the request.
	 */
	public static final String HASHMAP_KEY_RETURN_TOKEN= "dm-userToken";
	/**
	 * Same text as HEADER_KEY_SESSION_TOKEN; session calls read it from the reply and send it back
	 * on later requests.
	 */
	public static final String HASHMAP_KEY_RETURN_SESSION_TOKEN= "dm-sessionToken";
	/**
	 * The reply headers for version, URL and zone change are collected only by checkUpdate,
	 * sendPurchaseNotify and serviceOnDemand.
	 */
	public static final String HASHMAP_KEY_DM_VERSION = "dm-dmVersion";
	public static final String HASHMAP_KEY_DM_URL = "dm-dmUrl";
	public static final String HASHMAP_KEY_CHANGE_ZONE = "dm-changeZone";

	/**
	 * HEADER_KEY_* strings name the headers added to the outgoing POST. Each endpoint method picks
	 * the ones it needs on top of the constructor's shared set.
	 */
	public static final String HEADER_KEY_REGISTRATION_CODE = "dm-registrationCode";
	public static final String HEADER_KEY_RENEWAL = "dm-renewalCode";
	public static final String HEADER_KEY_PAYMODE = "dm-paymode";
	public static final String HEADER_KEY_AMOUNT = "dm-amount";
	public static final String HEADER_KEY_CURRENCY = "dm-currency";
	public static final String HEADER_KEY_TRANSACTION_ID = "dm-transactionId";
	/**
	 * Same text as HEADER_KEY_SESSION_TIMESTAMP. Here the caller supplies the value as a
	 * ready-made string; the session calls format their own.
	 */
	public static final String HEADER_KEY_TIMESTAMP = "dm-timestamp";
	public static final String HEADER_KEY_STATUS = "dm-status";
	public static final String HEADER_KEY_INFO = "dm-info";
	public static final String HEADER_KEY_SERVICE_ID  = "dm-serviceId";
	public static final String HEADER_KEY_MESSAGE_ID= "dm-messageId";
	/**
	 * Sent by registrationCheck as "1" or "0", taken from DmData.isRooted.
	 */
	public static final String HEADER_KEY_DEVICE_ROOTED= "dm-rooted";
	public static final String HEADER_KEY_DEVICE_MODEL= "dm-deviceModel";
	public static final String HEADER_KEY_OS_VERSION= "dm-osVersion";
	public static final String HEADER_KEY_SIM = "dm-sim";
	public static final String HEADER_KEY_ZONE_CODE = "dm-zoneCode";

	public static final String HEADER_KEY_CONTENT_TYPE = "Content-Type";
	public static final String HEADER_KEY_CONTENT_LENGHT = "Content-Lenght";
	/**
	 * This group of headers, together with the protocol version, is added by the constructor to
	 * every request. instanceList removes the instance code afterwards.
	 */
	public static final String HEADER_KEY_CLIENT_ID = "dm-clientId";
	public static final String HEADER_KEY_GROUP_CODE = "dm-groupCode";
	public static final String HEADER_KEY_INSTANCE_CODE = "dm-instanceCode";
	public static final String HEADER_KEY_TECHNOLOGY = "dm-technology";
	public static final String HEADER_KEY_PROTOCOL_VERSION = "dm-protocolVersion";

	/**
	 * Sent as plain request headers by registrationCheck (only when not null), mydmRegistration
	 * and registerUsername.
	 */
	public static final String HEADER_KEY_USERNAME = "dm-username";
	public static final String HEADER_KEY_PASSWORD = "dm-password";

	public static final String HEADER_KEY_MAIN_VERSION = "dm-mainVersion";
	public static final String HEADER_KEY_MENU_NUMBER = "dm-menuNumber";

	public static final String HEADER_KEY_IMAGE_ID = "dm-imageId";
	public static final String HEADER_KEY_WIDTH  = "dm-width";
	public static final String HEADER_KEY_HEIGHT  = "dm-height";
	public static final String HEADER_KEY_OVERWRITE = "dm-overwrite";

	/**
	 * registrationCheck fills this from DmData. downloadTheme uses the value the caller passes,
	 * and only when it is not null.
	 */
	public static final String HEADER_KEY_SCREEN_RESOLUTION = "dm-screenResolution";
	public static final String HEADER_KEY_THEME_ID = "dm-themeId";
	public static final String HEADER_KEY_THEME_NUMBER = "dm-themeNumber";
	public static final String HEADER_KEY_PUSH_ACTION = "dm-pushAction";
	public static final String HEADER_KEY_PUSH_TOKEN = "dm-pushToken";
	public static final String HEADER_KEY_PROVIDER = "dm-provider";
	public static final String HEADER_KEY_PROVIDER_URL = "dm-providerUrl";
	public static final String HEADER_KEY_SESSION_TOKEN = "dm-sessionToken";

	public static final String HEADER_KEY_LANGUAGE = "dm-language";
	public static final String HEADER_KEY_STAGE = "dm-stage";

	//----------------------------- DM SESSION REPORTING API ---------------------------------------//

	public static final String HEADER_KEY_SESSION_TIMEOUT = "dm-sessionTimeout";
	/**
	 * Read from DmData by sessionStart and sessionUpdate, where registerUsername stores it.
	 */
	public static final String HEADER_KEY_SESSION_USER_TOKEN = "dm-userToken";
	public static final String HEADER_KEY_SESSION_USER_AGE = "dm-userAge";
	public static final String HEADER_KEY_SESSION_USER_GENDER = "dm-userGender";

	public static final String HEADER_KEY_SESSION_EVENT_CODE = "dm-eventCode";
	public static final String HEADER_KEY_SESSION_EVENT_NAME = "dm-eventName";
	public static final String HEADER_KEY_SESSION_EVENT_VALUES = "dm-eventValues";
	/**
	 * Filled by sessionStart and sessionEvent with the current time, formatted in UTC at second
	 * precision.
	 */
	public static final String HEADER_KEY_SESSION_TIMESTAMP = "dm-timestamp";

	/**
	 * The location headers are sent only by sessionEvent, with an empty value when DmData has no
	 * reading.
	 */
	public static final String HEADER_KEY_SESSION_LATITUDE = "dm-latitude";
	public static final String HEADER_KEY_SESSION_LONGITUDE = "dm-longitude";
	public static final String HEADER_KEY_SESSION_ORIZONTAL_ACCURACY = "dm-orizontalAccuracy";
	public static final String HEADER_KEY_SESSION_VERTICAL_ACCURACY = "dm-verticalAccuracy";
	public static final String HEADER_KEY_SESSION_ALTITUDE = "dm-altitude";

	//---------------------------------------------------------------------------------------------//


	//----------------------------- DM MARKETPLACE API ---------------------------------------------//

	public static final String HEADER_KEY_MARKET_SERVICE_ID = "dm-idService";
	public static final String HEADER_KEY_MARKET_CATEGORY_ID = "dm-idCategory";
	/**
	 * Carries "active" or "deactive", chosen in serviceOnDemand from its int status argument.
	 */
	public static final String HEADER_KEY_MARKET_SERVICE_STATUS = "dm-action";

	//---------------------------------------------------------------------------------------------//


	public static final String RESULT_KEYWORD_OK = "ok";
	public static final String RESULT_KEYWORD_NO_UPDATE = "noUpdate";
	public static final String RESULT_KEYWORD_UPDATE = "update";
	public static final String RESULT_KEYWORD_SAVED = "saved";
	public static final String RESULT_KEYWORD_ERROR = "error";
	public static final String RESULT_KEYWORD_NO_INSTANCE = "noInstance";
	public static final String RESULT_KEYWORD_NO_ZONE = "noZone";
	public static final String RESULT_KEYWORD_BAD_CODE = "badCode";
	public static final String RESULT_KEYWORD_BAD_DEVICE = "badDevice";
	public static final String RESULT_KEYWORD_BAD_SIM = "badSim";
	public static final String RESULT_KEYWORD_REQUIRED_CODE = "requiredCode";

	/**
	 * Log tag; only downloadTheme writes with it.
	 */
	private static final String TAG = ServerConnectionInterface.class.getSimpleName();

	/**
	 * Sent on every request as dm-protocolVersion by the constructor.
	 */
	private static final String PROTOCOL_VERSION = "2";

	/**
	 * Both limits are 30000 ms, i.e. 30 s. One caps how long opening the connection may take, the
	 * other caps the wait for data on the socket. When either is exceeded, execute throws an
	 * IOException that propagates out of the endpoint method.
	 */
	private static final int TIMEOUT_CONNECTION = 30000; //ms
	private static final int TIMEOUT_SOCKET= 30000; //ms
	/**
	 * Per-instance request. Every endpoint method builds its own instance, so headers added for
	 * one call never carry over to another.
	 */
	private HttpPost httppost = null;
	/**
	 * Holds the two timeouts; each endpoint passes it to the DefaultHttpClient it creates so the
	 * limits apply.
	 */
	private HttpParams httpParameters = null;

	/**
	 * Reads DmData.getDmData() afresh for each value, so any change made to the singleton between
	 * calls is picked up by the next request.
	 */
	public ServerConnectionInterface() {

		// The parameters must be filled before any client is built from them, because the endpoint
		// methods hand this object to DefaultHttpClient.
		httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);

		httppost = new HttpPost();
		// Group, instance, client id and technology are added whatever their values; only language
		// and stage below are checked for null.
		httppost.addHeader(HEADER_KEY_GROUP_CODE, DmData.getDmData().getGroup());
		httppost.addHeader(HEADER_KEY_INSTANCE_CODE, DmData.getDmData().getInstance());
		httppost.addHeader(HEADER_KEY_CLIENT_ID, DmData.getDmData().getClientId());
		httppost.addHeader(HEADER_KEY_TECHNOLOGY, DmData.getDmData().getTechnology());
		httppost.addHeader(HEADER_KEY_PROTOCOL_VERSION, PROTOCOL_VERSION);
		
		// A null language or stage leaves the header out entirely rather than sending an empty
		// value.
		if (DmData.getDmData().getLanguage() != null) {
			httppost.addHeader(HEADER_KEY_LANGUAGE, DmData.getDmData().getLanguage());
		}
		
		if (DmData.getDmData().getStage() != null) {
			httppost.addHeader(HEADER_KEY_STAGE, DmData.getDmData().getStage());
		}
		
	}
			
	/**
	 * Declares Exception, unlike the other endpoints that declare IOException. Registration code,
	 * username and password are each optional, and each is added only when not null. The map
	 * always exists: it is empty when execute returns null, and otherwise it holds only the keys
	 * whose headers the reply carried.
	 */
	public static HashMap<String, String> registrationCheck(
			String registrationCode, String username, String password) throws Exception {

		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		ServerConnectionInterface sc = new ServerConnectionInterface();
		// A new client per call takes the instance's parameters, so the 30 s timeouts apply to
		// this request.
		DefaultHttpClient httpclient = new DefaultHttpClient(
				sc.httpParameters);
		// The endpoint is appended to the base URL by plain concatenation, so the base must
		// already end with its path separator. For example, a base of "x/" gives
		// "x/registration-check". URI.create throws IllegalArgumentException if the result is not
		// valid URI syntax.
		sc.httppost.setURI(URI.create(DmData.getDmData().getUrlBase()+"registration-check"));

		// These device headers are added only by this endpoint, on top of the constructor's shared
		// set.
		sc.httppost.addHeader(HEADER_KEY_SCREEN_RESOLUTION, DmData.getDmData().getScreenResolution());
		sc.httppost.addHeader(HEADER_KEY_OS_VERSION, DmData.getDmData().getOsVersion());
		
		// SIM and device model are optional and are omitted when DmData has no value for them.
		if (DmData.getDmData().getSim() != null) {
			sc.httppost.addHeader(HEADER_KEY_SIM, DmData.getDmData().getSim());
		}
		
		if (DmData.getDmData().getDeviceModel() != null) {
			sc.httppost.addHeader(HEADER_KEY_DEVICE_MODEL, DmData.getDmData().getDeviceModel());
		}
		
		// The boolean is sent as a digit string: true gives "1", false gives "0".
		sc.httppost.addHeader(HEADER_KEY_DEVICE_ROOTED, (DmData.getDmData().isRooted()) ? "1" : "0" );
		
		
		// The three optional credentials are independent, so any subset of them can be sent.
		if (registrationCode != null) {
			sc.httppost.addHeader(HEADER_KEY_REGISTRATION_CODE, registrationCode);
		}
		
		if (username != null) {
			sc.httppost.addHeader(HEADER_KEY_USERNAME, username);
		}
		
		if (password != null) {
			sc.httppost.addHeader(HEADER_KEY_PASSWORD, password);
		}
		
		// Blocks the calling thread until the reply arrives or a timeout fires. Network errors
		// propagate as exceptions, and the map is never returned in that case.
		HttpResponse response = httpclient.execute(sc.httppost);

		if (response != null) {


			// getHeaders returns an empty array when the header is absent, so the length checks
			// below decide which keys end up in the map.
			Header[] returnCode = response
					.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage = response
					.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);
			Header[] returnDMRegistrationCode = response
					.getHeaders(HASHMAP_KEY_RETURN_DM_REGISTRATION_CODE);

			Header[] result = response.getHeaders(HASHMAP_KEY_RESULT);


			// Only the first value is kept. If the server sends the header twice, the later values
			// are dropped.
			if (returnCode != null && returnCode.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());

			}

			if (returnMessage != null && returnMessage.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());

			}

			// The registration code the server returns is stored under the same name the request
			// used to send it.
			if (returnDMRegistrationCode != null && returnDMRegistrationCode.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_DM_REGISTRATION_CODE, returnDMRegistrationCode[0].getValue());

			}


			// Without a result header the body is never read, even when the reply has one.
			if (result != null && result.length > 0) {


				String resultValue = result[0].getValue();

				httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);


				// compareToIgnoreCase returning 0 means equal apart from case, so "OK", "Ok" and
				// "ok" all match. Any other result, such as "error", leaves the entity key out of
				// the map.
				if (resultValue.compareToIgnoreCase(RESULT_KEYWORD_OK) == 0) {
					HttpEntity entity = response.getEntity();

					if (entity != null) {
						// Reads the whole content stream into a single String; the stream is
						// consumed here.
						httpPostReturns.put(HASHMAP_KEY_ENTITY, CommonUtils.convertStreamToString(response.getEntity().getContent()));
					}
				}
			}

		}

		// Keys missing from the map mean the reply lacked that header, or, for the entity key,
		// that the result was not ok.
		return httpPostReturns;
	} 

	/**
	 * Sends the registration code unconditionally, with no device headers. It gathers the same
	 * four reply values as registrationCheck and reads the body only on an ok result.
	 */
	public static HashMap<String, String> registration(
			String registrationCode) throws IOException {


		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		ServerConnectionInterface sc = new ServerConnectionInterface();
		DefaultHttpClient httpclient = new DefaultHttpClient(sc.httpParameters);
		// Uses the "registration" endpoint, not "registration-check"; both are built on the same
		// base URL.
		sc.httppost.setURI(URI.create(DmData.getDmData().getUrlBase()+"registration"));

		sc.httppost.addHeader(HEADER_KEY_REGISTRATION_CODE, registrationCode);
		HttpResponse response = httpclient.execute(sc.httppost);

		if (response != null) {

			Header[] returnCode = response
					.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage = response
					.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);
			Header[] returnDMRegistrationCode = response
					.getHeaders(HASHMAP_KEY_RETURN_DM_REGISTRATION_CODE);

			Header[] result = response.getHeaders(HASHMAP_KEY_RESULT);

			if (returnCode != null && returnCode.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
			}

			if (returnMessage != null && returnMessage.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
			}

			if (returnDMRegistrationCode != null && returnDMRegistrationCode.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_DM_REGISTRATION_CODE, returnDMRegistrationCode[0].getValue());
			}

			if (result != null && result.length > 0) {

				String resultValue = result[0].getValue();
				httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);


				if (resultValue.compareToIgnoreCase(RESULT_KEYWORD_OK) == 0) {
					HttpEntity entity = response.getEntity();

					if (entity != null) {

						httpPostReturns.put(HASHMAP_KEY_ENTITY, CommonUtils.convertStreamToString(response.getEntity().getContent()));
					}
				}
			}
		} 
		return httpPostReturns;
	}

	/**
	 * Sends only the constructor's shared headers. The reply body is returned under the entity key
	 * when the result is ok.
	 */
	public static HashMap<String, String> zoneList() throws IOException {

		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		ServerConnectionInterface sc = new ServerConnectionInterface();
		DefaultHttpClient httpclient = new DefaultHttpClient(
				sc.httpParameters);
		sc.httppost.setURI(URI.create(DmData.getDmData().getUrlBase()+"zoneList"));

		HttpResponse response = httpclient.execute(sc.httppost);

		if (response != null) {

			Header[] returnCode = response
					.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage = response
					.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);

			Header[] result = response.getHeaders(HASHMAP_KEY_RESULT);

			if (returnCode != null && returnCode.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
			}
			
			if (returnMessage != null && returnMessage.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
			}

			if (result != null && result.length > 0) {

				String resultValue = result[0].getValue();
				
				httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);


				if (resultValue.compareToIgnoreCase(RESULT_KEYWORD_OK) == 0) {
					HttpEntity entity = response.getEntity();

					if (entity != null) {

						httpPostReturns.put(HASHMAP_KEY_ENTITY, CommonUtils.convertStreamToString(response.getEntity().getContent()));
					}
				}
			}
		} 

		return httpPostReturns;
	}

	/**
	 * Returns only code, message and result. The body is never read, whatever the result.
	 */
	public static HashMap<String, String> zoneChange(
			String zoneCode) throws IOException {

		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		ServerConnectionInterface sc = new ServerConnectionInterface();
		DefaultHttpClient httpclient = new DefaultHttpClient(
				sc.httpParameters);
		sc.httppost.setURI(URI.create(DmData.getDmData().getUrlBase()+"zoneChange"));

		// The zone code is passed through as given by the caller.
		sc.httppost.addHeader(HEADER_KEY_ZONE_CODE, zoneCode);

		HttpResponse response = httpclient.execute(sc.httppost);

		if (response != null) {

			Header[] returnCode = response
					.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage = response
					.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);

			Header[] result = response.getHeaders(HASHMAP_KEY_RESULT);

			if (returnCode != null && returnCode.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
			}

			if (returnMessage != null && returnMessage.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
			}

			// The result is stored without any keyword check, and no body is read.
			if (result != null && result.length > 0) {

				String resultValue = result[0].getValue();
				
				httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);

			}


		} 

		return httpPostReturns;

	}

	/**
	 * Sends the DM version from DmData as dm-mainVersion, plus the menu number when the caller
	 * gives one. It gathers six reply headers and never reads the body.
	 */
	public static HashMap<String, String> checkUpdate(
			String menuNumber) throws IOException {

		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		ServerConnectionInterface sc = new ServerConnectionInterface();
		DefaultHttpClient httpclient = new DefaultHttpClient(
				sc.httpParameters);
		sc.httppost.setURI(URI.create(DmData.getDmData().getUrlBase()+"checkUpdate"));

		// checkUpdate is the only method that reads getDmVersion, and it sends it unconditionally.
		sc.httppost.addHeader(HEADER_KEY_MAIN_VERSION, DmData.getDmData().getDmVersion());
		if (menuNumber != null) {
			sc.httppost.addHeader(HEADER_KEY_MENU_NUMBER, menuNumber);
		}
		HttpResponse response = httpclient.execute(sc.httppost);

		if (response != null) {

			Header[] returnCode = response
					.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage = response
					.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);

			Header[] result = response.getHeaders(HASHMAP_KEY_RESULT);

			// Version, download URL and zone-change flag are optional reply headers. Each one
			// becomes a map key only if the server sent it.
			Header[] dmVersion = response
					.getHeaders(HASHMAP_KEY_DM_VERSION);

			Header[] dmUrl = response
					.getHeaders(HASHMAP_KEY_DM_URL);

			Header[] changeZone = response
					.getHeaders(HASHMAP_KEY_CHANGE_ZONE);

			if (returnCode != null && returnCode.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());

			}

			if (returnMessage != null && returnMessage.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());

			}

			// Unlike most endpoints, the result is stored without a keyword test, because this
			// reply has no body to unlock.
			if (result != null && result.length > 0) {

				String resultValue = result[0].getValue();
				
				httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);

			}

			if (dmVersion != null && dmVersion.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_DM_VERSION, dmVersion[0].getValue());

			}


			if (dmUrl != null && dmUrl.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_DM_URL, dmUrl[0].getValue());

			}

			if (changeZone != null && changeZone.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_CHANGE_ZONE, changeZone[0].getValue());

			}

		} 

		return httpPostReturns;

	}

	/**
	 * Reports a purchase through headers only; no request body is sent. It gathers the same reply
	 * headers as checkUpdate and never reads the body.
	 */
	public static HashMap<String, String> sendPurchaseNotify(
			String renewal,String paymode,String amount,String currency,String transactionid,String timestamp,String info) throws IOException {

		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		ServerConnectionInterface sc = new ServerConnectionInterface();

		DefaultHttpClient httpclient = new DefaultHttpClient(sc.httpParameters);

		sc.httppost.setURI(URI.create(DmData.getDmData().getUrlBase()+"purchaseNotification"));

		sc.httppost.addHeader(HEADER_KEY_RENEWAL, renewal);	
		// The paymode and status headers carry fixed values, "1" and "OK", rather than values from
		// the caller.
		sc.httppost.addHeader(HEADER_KEY_PAYMODE, "1");
		sc.httppost.addHeader(HEADER_KEY_AMOUNT, amount);
		sc.httppost.addHeader(HEADER_KEY_CURRENCY, currency);
		sc.httppost.addHeader(HEADER_KEY_TRANSACTION_ID, transactionid);
		// The timestamp is forwarded as the caller formatted it; no formatting happens here.
		sc.httppost.addHeader(HEADER_KEY_TIMESTAMP, timestamp);
		sc.httppost.addHeader(HEADER_KEY_STATUS, "OK");		 
		sc.httppost.addHeader(HEADER_KEY_INFO, info);		 

		HttpResponse response = httpclient.execute(sc.httppost);

		if (response != null) {

			Header[] returnCode = response
					.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage = response
					.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);

			Header[] result = response.getHeaders(HASHMAP_KEY_RESULT);

			// The same version, URL and zone-change headers as in checkUpdate are copied when
			// present.
			Header[] dmVersion = response
					.getHeaders(HASHMAP_KEY_DM_VERSION);

			Header[] dmUrl = response
					.getHeaders(HASHMAP_KEY_DM_URL);

			Header[] changeZone = response
					.getHeaders(HASHMAP_KEY_CHANGE_ZONE);

			if (returnCode != null && returnCode.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());

			}

			if (returnMessage != null && returnMessage.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());

			}

			if (result != null && result.length > 0) {

				String resultValue = result[0].getValue();
				
				httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);

			}

			if (dmVersion != null && dmVersion.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_DM_VERSION, dmVersion[0].getValue());

			}


			if (dmUrl != null && dmUrl.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_DM_URL, dmUrl[0].getValue());

			}

			if (changeZone != null && changeZone.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_CHANGE_ZONE, changeZone[0].getValue());

			}




		} 

		return httpPostReturns;

	}

	/**
	 * No reply headers are read at all. The body, whenever present, is stored under the entity
	 * key, so the map holds at most that single key and is empty if there is no body.
	 */
	public static HashMap<String, String> getMenu() throws IOException {

		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		ServerConnectionInterface sc = new ServerConnectionInterface();
		DefaultHttpClient httpclient = new DefaultHttpClient(
				sc.httpParameters);
		sc.httppost.setURI(URI.create(DmData.getDmData().getUrlBase()+"getMenu"));

		HttpResponse response = httpclient.execute(sc.httppost);

		if (response != null) {

			HttpEntity entity = response.getEntity();

			if (entity != null) {

				// There is no result-keyword gate here, unlike the other endpoints, so an error
				// reply's body is returned as well.
				httpPostReturns.put(HASHMAP_KEY_ENTITY, CommonUtils.convertStreamToString(response.getEntity().getContent()));
			}
		} 

		return httpPostReturns;
	}

	/**
	 * Theme id is always sent; theme number and screen resolution are sent only when not null.
	 */
	public static HashMap<String, String> downloadTheme(
			String themeId,String themeNumber,String screenResolution) throws IOException {
		
		// Logged at warning level on every call; the theme number is not included in the log line.
		Log.w(TAG,"Download theme: " + themeId + " - "+screenResolution);
		
		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		ServerConnectionInterface sc = new ServerConnectionInterface();
		DefaultHttpClient httpclient = new DefaultHttpClient(
				sc.httpParameters);
		sc.httppost.setURI(URI.create(DmData.getDmData().getUrlBase()+"downloadTheme"));

		sc.httppost.addHeader(HEADER_KEY_THEME_ID, themeId);

		if (screenResolution != null) {
			sc.httppost.addHeader(HEADER_KEY_SCREEN_RESOLUTION, screenResolution);
		}
		
		if (themeNumber != null) {
			sc.httppost.addHeader(HEADER_KEY_THEME_NUMBER, themeNumber);
		}
		
		HttpResponse response = httpclient.execute(sc.httppost);


		if (response != null) {

			Header[] returnCode = response
					.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage = response
					.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);

			Header[] result = response.getHeaders(HASHMAP_KEY_RESULT);

			if (returnCode != null && returnCode.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
			}

			if (returnMessage != null && returnMessage.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
			}

			if (result != null && result.length > 0) {

				String resultValue = result[0].getValue();
				httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);

				// the theme content is only sent back when the server reports an update
				if (resultValue.compareToIgnoreCase(RESULT_KEYWORD_UPDATE) == 0) {
					HttpEntity entity = response.getEntity();

					if (entity != null) {

						httpPostReturns.put(HASHMAP_KEY_ENTITY, CommonUtils.convertStreamToString(response.getEntity().getContent()));
					}
				}
			}
		} 

		return httpPostReturns;

	}

	/**
	 * Returns a Bundle instead of a map so that a decoded Bitmap can travel alongside the string
	 * results. Width, height and overwrite flag are optional headers.
	 */
	public static Bundle downloadImage(
			String imageId,String width,String height,String overwrite) throws IOException {

		Bundle bundle = new Bundle();
		ServerConnectionInterface sc = new ServerConnectionInterface();
		DefaultHttpClient httpclient = new DefaultHttpClient(
				sc.httpParameters);
		sc.httppost.setURI(URI.create(DmData.getDmData().getUrlBase()+"downloadImage"));

		sc.httppost.addHeader(HEADER_KEY_IMAGE_ID, imageId);

		if (width != null) {

			sc.httppost.addHeader(HEADER_KEY_WIDTH, width);
		}
		
		if (height != null) {						
			sc.httppost.addHeader(HEADER_KEY_HEIGHT, height);
		}
		
		if (overwrite != null) {						
			sc.httppost.addHeader(HEADER_KEY_OVERWRITE, overwrite);
		}
		
		HttpResponse response = httpclient.execute(sc.httppost);


		if (response != null) {

			Header[] returnCode = response
					.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage = response
					.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);

			Header[] result = response.getHeaders(HASHMAP_KEY_RESULT);

			if (returnCode != null && returnCode.length > 0) {

				// putString stores under the same key names as the map-based endpoints, so callers
				// read both kinds of result the same way.
				bundle.putString(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
				
			}

			if (returnMessage != null && returnMessage.length > 0) {

				bundle.putString(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
			}

			if (result != null && result.length > 0) {

				String resultValue = result[0].getValue();
				bundle.putString(HASHMAP_KEY_RESULT, resultValue);

				// On an ok result the body is decoded as an image. BitmapFactory.decodeStream
				// returns null when the bytes are not a decodable image, and that null is then
				// stored under the entity key.
				if (resultValue.compareToIgnoreCase(RESULT_KEYWORD_OK) == 0) {
					Bitmap img = BitmapFactory.decodeStream(response.getEntity().getContent());
					bundle.putParcelable(HASHMAP_KEY_ENTITY, img);
				}
			}
		} 

		return bundle;

	}

	/**
	 * Posts the given XML text as the request body instead of as headers.
	 */
	public static HashMap<String, String> sendFeedbackData(
			String xml) throws IOException {

		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		ServerConnectionInterface sc = new ServerConnectionInterface();
		DefaultHttpClient httpclient = new DefaultHttpClient(
				sc.httpParameters);
		sc.httppost.setURI(URI.create(DmData.getDmData().getUrlBase()+"sendFeedbackData"));

		// StringEntity copies the text into the request body. Its constructor declares an encoding
		// exception, which is covered by the IOException this method throws.
		StringEntity stringEntity = new StringEntity(xml);
		sc.httppost.setEntity(stringEntity);

		HttpResponse response = httpclient.execute(sc.httppost);

		if (response != null) {

			Header[] returnCode = response
					.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage = response
					.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);

			Header[] result = response.getHeaders(HASHMAP_KEY_RESULT);


			if (returnCode != null && returnCode.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
			}

			if (returnMessage != null && returnMessage.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
			}

			if (result != null && result.length > 0) {

				String resultValue = result[0].getValue();
				httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);



				// This endpoint unlocks the body on "saved", not "ok"; other results return only
				// code, message and result.
				if (resultValue.compareToIgnoreCase(RESULT_KEYWORD_SAVED) == 0) {
					HttpEntity entity = response.getEntity();

					if (entity != null) {

						httpPostReturns.put(HASHMAP_KEY_ENTITY, CommonUtils.convertStreamToString(response.getEntity().getContent()));
					}
				}
			}
		} 

		return httpPostReturns;

	}


	/**
	 * Same shape as sendFeedbackData, with the XML posted to "servicesStatus", but the body is
	 * read on an "ok" result.
	 */
	public static HashMap<String, String> servicesStatus(
			String xml) throws IOException {

		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		ServerConnectionInterface sc = new ServerConnectionInterface();
		DefaultHttpClient httpclient = new DefaultHttpClient(
				sc.httpParameters);
		sc.httppost.setURI(URI.create(DmData.getDmData().getUrlBase()+"servicesStatus"));

		StringEntity stringEntity = new StringEntity(xml);
		sc.httppost.setEntity(stringEntity);

		HttpResponse response = httpclient.execute(sc.httppost);

		if (response != null) {

			Header[] returnCode = response
					.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage = response
					.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);

			Header[] result = response.getHeaders(HASHMAP_KEY_RESULT);


			if (returnCode != null && returnCode.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
			}

			if (returnMessage != null && returnMessage.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
			}

			if (result != null && result.length > 0) {

				String resultValue = result[0].getValue();
				httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);



				if (resultValue.compareToIgnoreCase(RESULT_KEYWORD_OK) == 0) {
					HttpEntity entity = response.getEntity();

					if (entity != null) {

						httpPostReturns.put(HASHMAP_KEY_ENTITY, CommonUtils.convertStreamToString(response.getEntity().getContent()));
					}
				}
			}
		} 

		return httpPostReturns;

	}

	/**
	 * Asks for renewal packages of one service id. The body comes back under the entity key when
	 * the result is ok.
	 */
	public static HashMap<String, String> renewalPackages(
			String serviceId) throws IOException {

		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		ServerConnectionInterface sc = new ServerConnectionInterface();
		DefaultHttpClient httpclient = new DefaultHttpClient(
				sc.httpParameters);
		sc.httppost.setURI(URI.create(DmData.getDmData().getUrlBase()+"renewalPackages"));

		sc.httppost.addHeader(HEADER_KEY_SERVICE_ID, serviceId);

		HttpResponse response = httpclient.execute(sc.httppost);

		if (response != null) {

			Header[] returnCode = response
					.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage = response
					.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);

			Header[] result = response.getHeaders(HASHMAP_KEY_RESULT);


			if (returnCode != null && returnCode.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
			}

			if (returnMessage != null && returnMessage.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
			}

			if (result != null && result.length > 0) {

				String resultValue = result[0].getValue();
				httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);


				if (resultValue.compareToIgnoreCase(RESULT_KEYWORD_OK) == 0) {
					HttpEntity entity = response.getEntity();

					if (entity != null) {

						httpPostReturns.put(HASHMAP_KEY_ENTITY, CommonUtils.convertStreamToString(response.getEntity().getContent()));
					}
				}
			}
		} 

		return httpPostReturns;

	}


	/**
	 * Lists instances for the whole group, so the instance header must be removed before execute.
	 * Removing it any later would have no effect on the request.
	 */
	public static HashMap<String, String> instanceList() throws IOException {

		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		ServerConnectionInterface sc = new ServerConnectionInterface();

		// the list covers the whole group, so no instance is sent
		sc.httppost.removeHeaders(HEADER_KEY_INSTANCE_CODE);

		DefaultHttpClient httpclient = new DefaultHttpClient(
				sc.httpParameters);
		// The endpoint name, "instanceGroupList", differs from the method name.
		sc.httppost.setURI(URI.create(DmData.getDmData().getUrlBase()+"instanceGroupList"));


		HttpResponse response = httpclient.execute(sc.httppost);


		if (response != null) {

			Header[] returnCode = response
					.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage = response
					.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);

			Header[] result = response.getHeaders(HASHMAP_KEY_RESULT);

			if (returnCode != null && returnCode.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
			}

			if (returnMessage != null && returnMessage.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
			}

			if (result != null && result.length > 0) {

				String resultValue = result[0].getValue();
				httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);


				if (resultValue.compareToIgnoreCase(RESULT_KEYWORD_OK) == 0) {
					HttpEntity entity = response.getEntity();

					if (entity != null) {

						// The body text is read into a local before being stored, the same as
						// storing it directly.
						String val = CommonUtils.convertStreamToString(response.getEntity().getContent());
						httpPostReturns.put(HASHMAP_KEY_ENTITY, val);
					}
				}
			}
		} 

		return httpPostReturns;

	}


	/**
	 * Sends username and password unconditionally, with no null checks, unlike registrationCheck.
	 */
	public static HashMap<String, String> mydmRegistration(
			String username, String password) throws IOException {

		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		ServerConnectionInterface sc = new ServerConnectionInterface();
		DefaultHttpClient httpclient = new DefaultHttpClient(
				sc.httpParameters);
		sc.httppost.setURI(URI.create(DmData.getDmData().getUrlBase()+"my-desktopmate"));


		sc.httppost.addHeader(HEADER_KEY_USERNAME, username);
		sc.httppost.addHeader(HEADER_KEY_PASSWORD, password);

		HttpResponse response = httpclient.execute(sc.httppost);


		if (response != null) {

			Header[] returnCode = response
					.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage = response
					.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);

			Header[] result = response.getHeaders(HASHMAP_KEY_RESULT);

			if (returnCode != null && returnCode.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
			}

			if (returnMessage != null && returnMessage.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
			}

			if (result != null && result.length > 0) {

				String resultValue = result[0].getValue();
				httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);


				if (resultValue.compareToIgnoreCase(RESULT_KEYWORD_OK) == 0) {
					HttpEntity entity = response.getEntity();

					if (entity != null) {

						String val = CommonUtils.convertStreamToString(response.getEntity().getContent());
						httpPostReturns.put(HASHMAP_KEY_ENTITY, val);
					}
				}
			}
		} 

		return httpPostReturns;

	}


	/**
	 * Both push values are sent unconditionally. The body is returned on an ok result.
	 */
	public static HashMap<String, String> pushRegistration(
			String pushAction, String pushToken) throws IOException {

		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		ServerConnectionInterface sc = new ServerConnectionInterface();
		DefaultHttpClient httpclient = new DefaultHttpClient(
				sc.httpParameters);
		sc.httppost.setURI(URI.create(DmData.getDmData().getUrlBase()+"push-registration"));


		sc.httppost.addHeader(HEADER_KEY_PUSH_ACTION, pushAction);
		sc.httppost.addHeader(HEADER_KEY_PUSH_TOKEN, pushToken);

		HttpResponse response = httpclient.execute(sc.httppost);


		if (response != null) {

			Header[] returnCode = response
					.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage = response
					.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);

			Header[] result = response.getHeaders(HASHMAP_KEY_RESULT);

			if (returnCode != null && returnCode.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
			}

			if (returnMessage != null && returnMessage.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
			}

			if (result != null && result.length > 0) {

				String resultValue = result[0].getValue();
				httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);


				if (resultValue.compareToIgnoreCase(RESULT_KEYWORD_OK) == 0) {
					HttpEntity entity = response.getEntity();

					if (entity != null) {

						httpPostReturns.put(HASHMAP_KEY_ENTITY, CommonUtils.convertStreamToString(response.getEntity().getContent()));
					}
				}
			}
		} 

		return httpPostReturns;

	}


	/**
	 * Acknowledges one message id; the body is returned on an ok result.
	 */
	public static HashMap<String, String> pushAck(
			String messageId) throws IOException {

		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		ServerConnectionInterface sc = new ServerConnectionInterface();
		DefaultHttpClient httpclient = new DefaultHttpClient(
				sc.httpParameters);
		sc.httppost.setURI(URI.create(DmData.getDmData().getUrlBase()+"push-ack"));


		sc.httppost.addHeader(HEADER_KEY_MESSAGE_ID, messageId);

		HttpResponse response = httpclient.execute(sc.httppost);


		if (response != null) {

			Header[] returnCode = response
					.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage = response
					.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);

			Header[] result = response.getHeaders(HASHMAP_KEY_RESULT);

			if (returnCode != null && returnCode.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
			}

			if (returnMessage != null && returnMessage.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
			}

			if (result != null && result.length > 0) {

				String resultValue = result[0].getValue();
				httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);


				if (resultValue.compareToIgnoreCase(RESULT_KEYWORD_OK) == 0) {
					HttpEntity entity = response.getEntity();

					if (entity != null) {

						httpPostReturns.put(HASHMAP_KEY_ENTITY, CommonUtils.convertStreamToString(response.getEntity().getContent()));
					}
				}
			}
		} 

		return httpPostReturns;

	}


	/**
	 * Sends only the shared headers. Unlike the other endpoints, the body is read from the local
	 * entity reference instead of calling response.getEntity again, which returns the same object.
	 */
	public static HashMap<String, String> pushTail() throws IOException {

		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		ServerConnectionInterface sc = new ServerConnectionInterface();
		DefaultHttpClient httpclient = new DefaultHttpClient(
				sc.httpParameters);
		sc.httppost.setURI(URI.create(DmData.getDmData().getUrlBase()+"push-tail"));


		HttpResponse response = httpclient.execute(sc.httppost);


		if (response != null) {

			Header[] returnCode = response
					.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage = response
					.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);

			Header[] result = response.getHeaders(HASHMAP_KEY_RESULT);

			if (returnCode != null && returnCode.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
			}

			if (returnMessage != null && returnMessage.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
			}

			if (result != null && result.length > 0) {

				String resultValue = result[0].getValue();
				httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);


				if (resultValue.compareToIgnoreCase(RESULT_KEYWORD_OK) == 0) {
					HttpEntity entity = response.getEntity();

					if (entity != null) {

						httpPostReturns.put(HASHMAP_KEY_ENTITY, CommonUtils.convertStreamToString(entity.getContent()));
					}
				}
			}
		} 

		return httpPostReturns;

	}
	/**
	 * Registers a username with a provider and provider URL. If the reply carries a user token,
	 * the token is stored both in the map and in DmData, where sessionStart and sessionUpdate
	 * later read it.
	 */
	public static HashMap<String, String> registerUsername(
			String username, String provider, String providerUrl) throws IOException {

		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		ServerConnectionInterface sc = new ServerConnectionInterface();
		DefaultHttpClient httpclient = new DefaultHttpClient(
				sc.httpParameters);
		sc.httppost.setURI(URI.create(DmData.getDmData().getUrlBase()+"registerUsername"));


		sc.httppost.addHeader(HEADER_KEY_USERNAME, username);
		sc.httppost.addHeader(HEADER_KEY_PROVIDER, provider);
		sc.httppost.addHeader(HEADER_KEY_PROVIDER_URL, providerUrl);

		HttpResponse response = httpclient.execute(sc.httppost);

		if (response != null) {

			Header[] returnCode = response
					.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage = response
					.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);

			Header[] result = response.getHeaders(HASHMAP_KEY_RESULT);

			// Read separately from the result, so the token is handled whatever the result value
			// is.
			Header[] tokenResult = response.getHeaders(HASHMAP_KEY_RETURN_TOKEN);



			if (returnCode != null && returnCode.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
			}

			if (returnMessage != null && returnMessage.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
			}

			if (result != null && result.length > 0) {

				String resultValue = result[0].getValue();
				httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);


				if (resultValue.compareToIgnoreCase(RESULT_KEYWORD_OK) == 0) {
					HttpEntity entity = response.getEntity();

					if (entity != null) {

						String val = CommonUtils.convertStreamToString(response.getEntity().getContent());
						httpPostReturns.put(HASHMAP_KEY_ENTITY, val);
					}
				}
			}


			// The token is saved whenever the header is present, even when the result is not ok.
			if (tokenResult != null && tokenResult.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_TOKEN, tokenResult[0].getValue());

				// Overwrites any user token DmData already held.
				DmData.getDmData().setUserToken(tokenResult[0].getValue());

			}

		} 

		return httpPostReturns;

	}


	/**
	 * Sends only the shared headers. It returns code, message, result and, on ok, the body.
	 */
	public static HashMap<String, String> deregisterUsername() throws IOException {

		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		ServerConnectionInterface sc = new ServerConnectionInterface();
		DefaultHttpClient httpclient = new DefaultHttpClient(
				sc.httpParameters);
		sc.httppost.setURI(URI.create(DmData.getDmData().getUrlBase()+"deregisterUsername"));


		HttpResponse response = httpclient.execute(sc.httppost);


		if (response != null) {

			Header[] returnCode = response
					.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage = response
					.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);

			Header[] result = response.getHeaders(HASHMAP_KEY_RESULT);

			if (returnCode != null && returnCode.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
			}

			if (returnMessage != null && returnMessage.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
			}

			if (result != null && result.length > 0) {

				String resultValue = result[0].getValue();
				httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);


				if (resultValue.compareToIgnoreCase(RESULT_KEYWORD_OK) == 0) {
					HttpEntity entity = response.getEntity();

					if (entity != null) {


						String val = CommonUtils.convertStreamToString(response.getEntity().getContent());
						httpPostReturns.put(HASHMAP_KEY_ENTITY, val);
					}
				}
			}
		} 

		return httpPostReturns;

	} 




	//----------------------------- DM SESSION REPORTING API ---------------------------------------//

	public static HashMap<String, String> sessionStart(
			int sessionTimeout,int userAge, String userGender ) throws IOException {

		// Opens a reporting session with the caller's timeout, age and gender, the stored user
		// token and the current time. A session token in the reply is stored in DmData for
		// sessionUpdate, sessionEvent and sessionStop to send.
		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		ServerConnectionInterface sc = new ServerConnectionInterface();
		DefaultHttpClient httpclient = new DefaultHttpClient(
				sc.httpParameters);
		sc.httppost.setURI(URI.create(DmData.getDmData().getUrlBase()+"session-start"));

		// The pattern puts a literal Z after the time. Setting the UTC zone on the next line is
		// what makes that Z accurate; without it the local time would be labelled Z.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		String formatTimestamp = dateFormat.format(new Date());


		sc.httppost.addHeader(HEADER_KEY_SESSION_TIMESTAMP, formatTimestamp);
		// The int values become decimal strings; for example, a timeout of 300 is sent as "300".
		sc.httppost.addHeader(HEADER_KEY_SESSION_TIMEOUT, String.valueOf(sessionTimeout));
		sc.httppost.addHeader(HEADER_KEY_SESSION_USER_TOKEN, DmData.getDmData().getUserToken());
		sc.httppost.addHeader(HEADER_KEY_SESSION_USER_AGE, String.valueOf(userAge));
		// userGender is a String, so String.valueOf of a null gender yields the text "null" rather
		// than leaving the header out.
		sc.httppost.addHeader(HEADER_KEY_SESSION_USER_GENDER, String.valueOf(userGender));

		HttpResponse response = httpclient.execute(sc.httppost);

		if (response != null) {

			Header[] returnCode = response
					.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage = response
					.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);

			Header[] result = response.getHeaders(HASHMAP_KEY_RESULT);

			// Looked up independently of the result, so a token is captured even when the result
			// is not ok.
			Header[] sessionTokenResult = response.getHeaders(HASHMAP_KEY_RETURN_SESSION_TOKEN);



			if (returnCode != null && returnCode.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
			}

			if (returnMessage != null && returnMessage.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
			}

			if (result != null && result.length > 0) {

				String resultValue = result[0].getValue();
				httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);


				if (resultValue.compareToIgnoreCase(RESULT_KEYWORD_OK) == 0) {
					HttpEntity entity = response.getEntity();

					if (entity != null) {


						String val = CommonUtils.convertStreamToString(response.getEntity().getContent());
						httpPostReturns.put(HASHMAP_KEY_ENTITY, val);
					}
				}
			}


			if (sessionTokenResult != null && sessionTokenResult.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_SESSION_TOKEN, sessionTokenResult[0].getValue());

				// Replaces whatever session token DmData held; the next session call sends this
				// new value.
				DmData.getDmData().setSessionToken(sessionTokenResult[0].getValue());

			}

		} 

		return httpPostReturns;

	}

	/**
	 * Sends the stored session and user tokens with refreshed age and gender. If the reply returns
	 * a session token, it replaces the stored one, the same as in sessionStart.
	 */
	public static HashMap<String, String> sessionUpdate(
			int userAge, String userGender ) throws IOException {

		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		ServerConnectionInterface sc = new ServerConnectionInterface();
		DefaultHttpClient httpclient = new DefaultHttpClient(
				sc.httpParameters);
		sc.httppost.setURI(URI.create(DmData.getDmData().getUrlBase()+"session-update"));

		// Reads the token that the last sessionStart, sessionUpdate or sessionEvent saved in
		// DmData.
		sc.httppost.addHeader(HEADER_KEY_SESSION_TOKEN, DmData.getDmData().getSessionToken());
		sc.httppost.addHeader(HEADER_KEY_SESSION_USER_TOKEN, DmData.getDmData().getUserToken());
		sc.httppost.addHeader(HEADER_KEY_SESSION_USER_AGE, String.valueOf(userAge));
		sc.httppost.addHeader(HEADER_KEY_SESSION_USER_GENDER, String.valueOf(userGender));

		HttpResponse response = httpclient.execute(sc.httppost);

		if (response != null) {

			Header[] returnCode = response
					.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage = response
					.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);

			Header[] result = response.getHeaders(HASHMAP_KEY_RESULT);

			Header[] sessionTokenResult = response.getHeaders(HASHMAP_KEY_RETURN_SESSION_TOKEN);



			if (returnCode != null && returnCode.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
			}

			if (returnMessage != null && returnMessage.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
			}

			if (result != null && result.length > 0) {

				String resultValue = result[0].getValue();
				httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);


				if (resultValue.compareToIgnoreCase(RESULT_KEYWORD_OK) == 0) {
					HttpEntity entity = response.getEntity();

					if (entity != null) {


						String val = CommonUtils.convertStreamToString(response.getEntity().getContent());
						httpPostReturns.put(HASHMAP_KEY_ENTITY, val);
					}
				}
			}

			// Accepted regardless of the result value, so the server can rotate the token on any
			// reply.
			if (sessionTokenResult != null && sessionTokenResult.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_SESSION_TOKEN, sessionTokenResult[0].getValue());

				DmData.getDmData().setSessionToken(sessionTokenResult[0].getValue());

			}


		} 

		return httpPostReturns;

	}

	/**
	 * Sends only the stored session token. The reply is not checked for a new token, so the stored
	 * one is left as it was.
	 */
	public static HashMap<String, String> sessionStop() throws IOException {

		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		ServerConnectionInterface sc = new ServerConnectionInterface();
		DefaultHttpClient httpclient = new DefaultHttpClient(
				sc.httpParameters);
		sc.httppost.setURI(URI.create(DmData.getDmData().getUrlBase()+"session-stop"));

		sc.httppost.addHeader(HEADER_KEY_SESSION_TOKEN, DmData.getDmData().getSessionToken());



		HttpResponse response = httpclient.execute(sc.httppost);

		if (response != null) {

			Header[] returnCode = response
					.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage = response
					.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);

			Header[] result = response.getHeaders(HASHMAP_KEY_RESULT);




			if (returnCode != null && returnCode.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
			}

			if (returnMessage != null && returnMessage.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
			}

			if (result != null && result.length > 0) {

				String resultValue = result[0].getValue();
				httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);


				if (resultValue.compareToIgnoreCase(RESULT_KEYWORD_OK) == 0) {
					HttpEntity entity = response.getEntity();

					if (entity != null) {


						String val = CommonUtils.convertStreamToString(response.getEntity().getContent());
						httpPostReturns.put(HASHMAP_KEY_ENTITY, val);
					}
				}
			}



		} 

		return httpPostReturns;

	}


	/**
	 * Reports one event under the stored session token, stamped with the current UTC time and
	 * DmData's last location values. A session token in the reply replaces the stored one.
	 */
	public static HashMap<String, String> sessionEvent(
			String eventCode, String eventName , String eventValues) throws IOException {

		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		ServerConnectionInterface sc = new ServerConnectionInterface();
		DefaultHttpClient httpclient = new DefaultHttpClient(
				sc.httpParameters);
		// Same UTC pattern as sessionStart. It is formatted before the request is built, so the
		// stamp marks when the method was called.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String formatTimestamp = dateFormat.format(new Date());


		sc.httppost.setURI(URI.create(DmData.getDmData().getUrlBase()+"session-event"));

		sc.httppost.addHeader(HEADER_KEY_SESSION_TOKEN, DmData.getDmData().getSessionToken());
		sc.httppost.addHeader(HEADER_KEY_SESSION_EVENT_CODE, eventCode);	
		sc.httppost.addHeader(HEADER_KEY_SESSION_EVENT_NAME, eventName);
		sc.httppost.addHeader(HEADER_KEY_SESSION_EVENT_VALUES, eventValues);
		sc.httppost.addHeader(HEADER_KEY_SESSION_TIMESTAMP, formatTimestamp);		 

		// Each location field falls back to an empty string when DmData has no value, so all five
		// location headers are always present. Present numbers are sent in String.valueOf form.
		sc.httppost.addHeader(HEADER_KEY_SESSION_LATITUDE, (DmData.getDmData().getLatitude() != null) ? String.valueOf(DmData.getDmData().getLatitude()) : "");		 
		sc.httppost.addHeader(HEADER_KEY_SESSION_LONGITUDE, (DmData.getDmData().getLongitude() != null) ? String.valueOf(DmData.getDmData().getLongitude()) : "");		 
		sc.httppost.addHeader(HEADER_KEY_SESSION_ORIZONTAL_ACCURACY, (DmData.getDmData().getOrizontalAccuracy() != null) ? String.valueOf(DmData.getDmData().getOrizontalAccuracy()) : "");		 
		sc.httppost.addHeader(HEADER_KEY_SESSION_VERTICAL_ACCURACY, (DmData.getDmData().getVerticalAccuracy() != null) ?  String.valueOf(DmData.getDmData().getVerticalAccuracy()) : "");		 
		sc.httppost.addHeader(HEADER_KEY_SESSION_ALTITUDE, (DmData.getDmData().getAltitude() != null) ?  String.valueOf(DmData.getDmData().getAltitude()) : "");		 



		HttpResponse response = httpclient.execute(sc.httppost);

		if (response != null) {

			Header[] returnCode = response
					.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage = response
					.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);

			Header[] result = response.getHeaders(HASHMAP_KEY_RESULT);

			Header[] sessionTokenResult = response.getHeaders(HASHMAP_KEY_RETURN_SESSION_TOKEN);



			if (returnCode != null && returnCode.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
			}

			if (returnMessage != null && returnMessage.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
			}

			if (result != null && result.length > 0) {

				String resultValue = result[0].getValue();
				httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);


				if (resultValue.compareToIgnoreCase(RESULT_KEYWORD_OK) == 0) {
					HttpEntity entity = response.getEntity();

					if (entity != null) {


						String val = CommonUtils.convertStreamToString(response.getEntity().getContent());
						httpPostReturns.put(HASHMAP_KEY_ENTITY, val);
					}
				}
			}

			// Saved even on a non-ok result, the same as in sessionUpdate.
			if (sessionTokenResult != null && sessionTokenResult.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_SESSION_TOKEN, sessionTokenResult[0].getValue());

				DmData.getDmData().setSessionToken(sessionTokenResult[0].getValue());

			}


		} 

		return httpPostReturns;

	}


	//---------------------------------------------------------------------------------------------//




	//----------------------------- DM MARKETPLACE API ---------------------------------------------//

	public static HashMap<String, String> serviceOnDemand(
			String serviceID, String categoryID, int status) throws IOException {

		// Turns one marketplace service on or off. It gathers the same reply headers as
		// checkUpdate and never reads the body.
		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		ServerConnectionInterface sc = new ServerConnectionInterface();
		DefaultHttpClient httpclient = new DefaultHttpClient(
				sc.httpParameters);
		// Local constants hold the two action words that are sent in the dm-action header.
		String MARKET_SERVICE_ENABLED = "active";
		String MARKET_SERVICE_DISABLED = "deactive";

		sc.httppost.setURI(URI.create(DmData.getDmData().getUrlBase()+"serviceOnDemand"));



		// Only a status of exactly 1 enables the service; 0, 2, -1 or any other value sends
		// "deactive".
		String action = ( status == 1 ) ? MARKET_SERVICE_ENABLED : MARKET_SERVICE_DISABLED;


		sc.httppost.addHeader(HEADER_KEY_MARKET_SERVICE_ID, serviceID);
		sc.httppost.addHeader(HEADER_KEY_MARKET_CATEGORY_ID, categoryID);		 
		sc.httppost.addHeader(HEADER_KEY_MARKET_SERVICE_STATUS, action);

		HttpResponse response = httpclient.execute(sc.httppost);

		if (response != null) {


			Header[] returnCode = response
					.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage = response
					.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);

			Header[] result = response.getHeaders(HASHMAP_KEY_RESULT);

			Header[] dmVersion = response
					.getHeaders(HASHMAP_KEY_DM_VERSION);

			Header[] dmUrl = response
					.getHeaders(HASHMAP_KEY_DM_URL);

			Header[] changeZone = response
					.getHeaders(HASHMAP_KEY_CHANGE_ZONE);

			if (returnCode != null && returnCode.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());

			}

			if (returnMessage != null && returnMessage.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());

			}

			// Stored without a keyword check, since this reply has no body to unlock.
			if (result != null && result.length > 0) {

				String resultValue = result[0].getValue();
				
				httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);

			}

			if (dmVersion != null && dmVersion.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_DM_VERSION, dmVersion[0].getValue());

			}


			if (dmUrl != null && dmUrl.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_DM_URL, dmUrl[0].getValue());

			}

			if (changeZone != null && changeZone.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_CHANGE_ZONE, changeZone[0].getValue());

			}



		}

		return httpPostReturns;

	}


	/**
	 * Fetches marketplace data from the "market" endpoint. The body comes back under the entity
	 * key only when the result is ok.
	 */
	public static HashMap<String, String> getMarkets() throws IOException {

		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		ServerConnectionInterface sc = new ServerConnectionInterface();
		DefaultHttpClient httpclient = new DefaultHttpClient(
				sc.httpParameters);
		sc.httppost.setURI(URI.create(DmData.getDmData().getUrlBase()+"market"));

		HttpResponse response = httpclient.execute(sc.httppost);


		if (response != null) {

			Header[] returnCode = response
					.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage = response
					.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);

			Header[] result = response.getHeaders(HASHMAP_KEY_RESULT);

			if (returnCode != null && returnCode.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
			}

			if (returnMessage != null && returnMessage.length > 0) {

				httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
			}

			if (result != null && result.length > 0) {

				String resultValue = result[0].getValue();
				httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);

				if (resultValue.compareToIgnoreCase(RESULT_KEYWORD_OK) == 0) {
					HttpEntity entity = response.getEntity();

					if (entity != null) {

						// The body is converted before it is stored; if conversion throws, the
						// exception leaves the method and no map is returned.
						String val = CommonUtils.convertStreamToString(response.getEntity().getContent());

						httpPostReturns.put(HASHMAP_KEY_ENTITY, val);
					}
				}
			}
		} 

		return httpPostReturns;

	}

	//---------------------------------------------------------------------------------------------//

}
