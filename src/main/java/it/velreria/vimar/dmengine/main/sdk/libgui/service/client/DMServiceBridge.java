package it.velreria.vimar.dmengine.main.sdk.libgui.service.client;

import android.content.Context;
import android.os.RemoteException;

import it.velreria.vimar.dmengine.main.sdk.libcore.service.DmData;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.client.DMServiceBridgeCore;
import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.InterfaceParser;
import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.MarketsParser;
import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.ThemeParser;
import it.velreria.vimar.dmengine.module.sdk.libcommons.service.client.DMServiceBinderCommon;

/**
 * Typed calls on the bound IDmService. Remote failures are printed and turned into null or ""
 * results, so callers must check the return value instead of catching.
 */
public class DMServiceBridge extends DMServiceBridgeCore {

	/**
	 * This is the class constructor.
	 *  
	 * @param dmServiceBinder	An instance of the DMServiceBinder object to be passed.
	 * 
	 */
	public DMServiceBridge(DMServiceBinderCommon dmServiceBinder) {
		// doBind and doUnbind cast the binder to DMServiceBinder, so the binder given here must be
		// one or those calls throw ClassCastException.
		super(dmServiceBinder);
	}

	/**
	 * This is an alternative class constructor.
	 * 
	 * @param context	the application context
	 * @param onMessageReceivedListener This is a callback that MUST be passed to the DMServiceBridge to return the messages
	 * from the DMEngine service
	 * 
	 */
	public DMServiceBridge(Context context, OnMessageReceivedListener onMessageReceivedListener) {
		// The binder built here uses a MessagesHandler, which makes the cast on the next line
		// hold. Messages arriving before the listener is set are dropped.
		super(new DMServiceBinder(context));
		((MessagesHandler)getBinder().getMessagesHandler()).setOnMessageReceiveListener(onMessageReceivedListener);
	}
	
	/**
	 *  This method must be called by the application to bind with the service
	 */
	@Override
	public void doBind() {
		((DMServiceBinder)this.getBinder()).doBindService();
	}
	
	/**
	 *  This method must be called by the application to unbind the service
	 */
	@Override
	public void doUnbind() {
		((DMServiceBinder)this.getBinder()).doUnbindService();
	}

	/**
	 *  This request the main market name and its services names and url from service 
	 */
	public MarketsParser getMarkets() {
		String serviceResponce = null;
		MarketsParser marketsDecoder = null;

		try {
			// Only RemoteException is caught; any other runtime exception from this call reaches
			// the caller.
			serviceResponce = this.getBinder().getDmService().getMarkets();
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}

		// Returns null when the call fails, when the service answers null, or when MarketsParser
		// rejects the text.
		if (serviceResponce != null) {
			try {
				marketsDecoder = new MarketsParser(serviceResponce);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return marketsDecoder;
		
	}
	
	/**
	 *  This request the main menu for this application
	 */
	public InterfaceParser getMenu() {
        String serviceResponse = null;
		InterfaceParser interfaceParser = null;
		
		try {
			serviceResponse = this.getBinder().getDmService().getMenu();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// As in getMarkets, null covers a failed call, a null answer and a parse error alike.
		if (serviceResponse != null) {
			try {
				interfaceParser = new InterfaceParser(serviceResponse);
			} catch (Exception e) { e.printStackTrace(); }
		}
		
		return interfaceParser;
	}

	/**
	 *  This request a specific Theme for this application
	 */
	public ThemeParser getTheme(String themeName, String orientation) {
		ThemeParser themeParser = null;
        String serviceResponse = null;
		
		try {
			// themeName and orientation are passed on unchanged in that order.
			serviceResponse = this.getBinder().getDmService().getTheme(themeName, orientation);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		if (serviceResponse != null) {
			try {
				themeParser = new ThemeParser(serviceResponse);
			} catch (Exception e) { e.printStackTrace(); }
		}
		
		return themeParser;
	}
 

	/**
	 *  This recourse a image from service to build the UI Layout and Icons
	 */
	public byte[] getImageData(String imageName) {
		byte[] image_data = null;
		
		// Unlike the other calls this catches every Exception, so it never throws and gives null
		// on any failure.
		try {
			image_data = this.getBinder().getDmService().getImageData(imageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return image_data;
	}

	
	/**
	 * This method returns the screen resolution in pixels (i.e. 1920x1200)
	 * 
	 * @return The screen resolution returned as a string
	 */
	public String getDmDataScreenResolution() {
		// Starts as "" so a failed call returns an empty string. A null from the service itself is
		// still returned as null.
		String dataField = "";
		try {
			// The key is the enum constant's name, e.g. "field_screenResolution", so renaming a
			// constant changes the key sent to the service.
			dataField = getBinder().getDmService().getDmDataElement(DmData.DMDATA_FIELDS.field_screenResolution.name());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return dataField;
	}
	
	
	/**
	 * This method returns the screen resolution in pixels (i.e. 1920x1200) flipped
	 * 
	 * @return The screen resolution returned as a string
	 */
	public String getDmDataScreenResolutionFlipped() {
		String dataField = "";
		try {
			dataField = getBinder().getDmService().getDmDataElement(DmData.DMDATA_FIELDS.field_screenResolutionFlipped.name());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return dataField;
	}
	
	/**
	 * This method returns the application instance
	 * 
	 * @return The value of the instance as String
	 */
	public String getDmDataInstance() {
		String dataField = "";
		try {
			dataField = getBinder().getDmService().getDmDataElement(DmData.DMDATA_FIELDS.field_instance.name());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return dataField;
	}
	
	/**
	 * This method sets the application instance
	 * 
	 * @param instance	The application instance to be set
	 * 
	 * @return void
	 */
	public void setDmDataInstance(String instance) {
		try {
			// A failed set is only printed; the caller gets no signal. The same holds for every
			// setter below.
			getBinder().getDmService().setDmDataElement(DmData.DMDATA_FIELDS.field_instance.name(), instance);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This method returns the application clientId
	 * 
	 * @return The value of the clientId as String
	 */
	@Override
	public String getDmDataClientId() {
		String dataField = "";
		try {
			dataField = getBinder().getDmService().getDmDataElement(DmData.DMDATA_FIELDS.field_clientId.name());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return dataField;
	}
	
	/**
	 * This method returns the application language
	 * 
	 * @return The value of the language as String
	 */
	public String getDmDataLanguage() {
		String dataField = "";
		try {
			dataField = getBinder().getDmService().getDmDataElement(DmData.DMDATA_FIELDS.field_language.name());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return dataField;
	}
	
	/**
	 * This method returns the application group code
	 * 
	 * @return The value of the group code as String
	 */
	public String getDmDataGroupCode() {
		String dataField = "";
		try {
			dataField = getBinder().getDmService().getDmDataElement(DmData.DMDATA_FIELDS.field_group.name());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return dataField;
	}
	
	/**
	 * This method returns the application registration code
	 * 
	 * @return The value of the registration code as String
	 */
	public String getDmDataRegistrationCode() {
		String dataField = "";
		try {
			dataField = getBinder().getDmService().getDmDataElement(DmData.DMDATA_FIELDS.field_registrationCode.name());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return dataField;
	}
	
	/**
	 * This method sets the application registration code
	 * 
	 * @param registrationCode	The registration code to set
	 * 
	 * @return void
	 */
	public void setDmDataRegistrationCode(String registrationCode) {
		try {
			getBinder().getDmService().setDmDataElement(DmData.DMDATA_FIELDS.field_registrationCode.name(), registrationCode);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This method returns the application username
	 * 
	 * @return The value of the username as String
	 */
	@Override
	public String getDmDataUsername() {
		String dataField = "";
		try {
			dataField = getBinder().getDmService().getDmDataElement(DmData.DMDATA_FIELDS.field_username.name());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return dataField;
	}
	
	/**
	 * This method sets the application username
	 * 
	 * @param username	The username to set
	 * 
	 * @return void
	 */
	public void setDmDataUsername(String username) {
		try {
			getBinder().getDmService().setDmDataElement(DmData.DMDATA_FIELDS.field_username.name(), username);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This method returns the application password
	 * 
	 * @return The value of the password as String
	 */
	@Override
	public String getDmDataPassword() {
		String dataField = "";
		try {
			dataField = getBinder().getDmService().getDmDataElement(DmData.DMDATA_FIELDS.field_password.name());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return dataField;
	}
	
	/**
	 * This method sets the application password
	 * 
	 * @param password	The password to set
	 * 
	 * @return void
	 */
	public void setDmDataPassword(String password) {
		try {
			getBinder().getDmService().setDmDataElement(DmData.DMDATA_FIELDS.field_password.name(), password);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This method initializes the DMEngine module
	 * 
	 * @param deviceId		The device id that will be used for initializing the engine
	 * @param pushId		The push id that will be used for initializing the engine
	 * @param url			The url that will be used for initializing the engine
	 * @param instance		The instance that will be used for initializing the engine
	 * @param group			The group that will be used for initializing the engine
	 * @param technology	The technology that will be used for initializing the engine
	 * @param stage			The stage that will be used for initializing the engine
	 * 
	 * @return void
	 */
	public void initializeEngine(String deviceId, String pushId, String url, String instance, String group, String technology, String stage) {
		try {
			// All seven values are forwarded unchanged in this order; a failure is only printed.
			getBinder().getDmService().initializeEngine(deviceId, pushId, url, instance, group, technology, stage);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
}
