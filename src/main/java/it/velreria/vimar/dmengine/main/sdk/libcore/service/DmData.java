/*
 * Holds the configuration and device data the service works with, normally through the one shared
 * instance returned by getDmData. Values can be set and read through typed accessors, or by name
 * through setField and getField, which map a DMDATA_FIELDS constant to a field and convert
 * booleans and floats to and from strings. The no-argument setters fill device values from the
 * Context, Build or the default Locale, so context must be set before they run. Client id,
 * registration code, username and password are also stored in and read from the shared
 * serviceRepositoryManager, which must be assigned in DmServiceCommons before those accessors are
 * used.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.service;

import static it.velreria.vimar.dmengine.main.sdk.libcore.service.DmServiceCommons.serviceRepositoryManager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import it.velreria.vimar.dmengine.main.sdk.libcore.utils.CoreUtils;

import java.util.Locale;

public class DmData {
	
	public static enum PUSHACTION {
		REGISTRATION, REFRESH, DELETE
	}
	
	public static enum PUSHACTIONVALUE {
		registration, refresh, delete
	}
	
	/**
	 * Each constant name is the exact key that setField and getField accept, because both look it
	 * up with Enum.valueOf.
	 */
	public static enum DMDATA_FIELDS {
		field_urlBase, field_instance, field_group, field_language, field_clientId, field_technology, field_stage, field_screenResolution,
		field_screenResolutionFlipped, field_osVersion, field_sim, field_registrationCode, field_deviceModel, field_rooted, field_userToken,
		field_sessionToken, field_latitude, field_longitude, field_orizontalAccuracy, field_altitude, field_verticalAccuracy, field_dmVersion,
		field_username, field_password,
		field_pushID,
		field_packageName
	}
	
	// ---------------- //
    //  STATIC FIELDS   //
    // ---------------- //
	
	private static DmData instanceDmData = null;
	private static String TAG = DmData.class.getSimpleName();
	
	// ---------------------- //
    //  SERVICE CONFIG FIELDS //
    // ---------------------- //
	
	public String pushID, packageName;
	
	// init parameters
    public Context context;
    public String urlBase;
    public String instance;
    public String group;
    public String language;    
    public String clientId;
    public String technology;
    public String stage;
    
    // device parameters
	public String screenResolution;
	public String screenResolutionFlipped;
    public String osVersion;
    public String sim;
    public String deviceModel;
    /**
     * A primitive, so it is false until set, and getField always reports it as "true" or "false".
     */
    public boolean rooted;
	public String dmVersion;
    public String registrationCode;
    
    // on demand parameters
	public String userToken;
    public String sessionToken;
    
    // gps parameters
	public Float latitude;
	public Float longitude;
	public Float orizontalAccuracy;
	public Float altitude;
	public Float verticalAccuracy;
	
	public String username, password;
    
    public DmData() {
    	
    }
    
    /**
     * Sets one field from its string form. Most cases assign directly, so field_clientId and
     * field_registrationCode here are not written to the repository the way setClientId and
     * setRegistrationCode write them.
     */
    public void setField(String f, String v) {
    	// Enum.valueOf throws IllegalArgumentException for an unknown name and
    	// NullPointerException for null, and neither is caught here.
    	DMDATA_FIELDS field = DMDATA_FIELDS.valueOf(f);
    	switch (field) {
    		case field_urlBase: setUrlBase(v); break;
    		case field_instance: setInstance(v); break;
    		case field_group: setGroup(v); break;
    		case field_language: language = v; break;
    		case field_clientId: clientId = v; break;
    		case field_technology: setTechnology(v); break;
    		case field_stage: setStage(v); break;
    	// device parameters
    		case field_screenResolution: screenResolution = v; break;
    		case field_screenResolutionFlipped: screenResolutionFlipped = v; break;
    		case field_osVersion: osVersion = v; break;
    		case field_sim: sim = v; break;
    		case field_registrationCode: registrationCode = v; break;
    		case field_deviceModel: deviceModel = v; break;
    		case field_rooted:
    			try {
    				// parseBoolean gives true only for "true" in any case; any other string,
    				// including null, gives false.
    				rooted = Boolean.parseBoolean(v);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			break;
    	// on demand parameters
    		case field_userToken: userToken = v; break;
    		case field_sessionToken: sessionToken = v; break;
    	// gps parameters
    		case field_latitude:
    			try { 
    				// On a value such as "abc" or null, the parse throws, the exception is
    				// printed, and latitude keeps its previous value. The other GPS cases below
    				// behave the same way.
    				latitude = Float.parseFloat(v); 
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			break;
    		case field_longitude: 
    			try { 
    				longitude = Float.parseFloat(v); 
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			break;
    		case field_orizontalAccuracy:
    			try { 
    				orizontalAccuracy = Float.parseFloat(v); 
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			break;
    		case field_altitude:
    			try { 
    				altitude = Float.parseFloat(v); 
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			break;
    		case field_verticalAccuracy:
    			try { 
    				verticalAccuracy = Float.parseFloat(v); 
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			break;
    		case field_dmVersion: dmVersion = v; break;
    		case field_username: username = v; break;
    		case field_password: password = v; break;
    		case field_pushID: pushID = v; break;
    		case field_packageName: packageName = v; break;
    		default: break;
    	}
    }
    
    /**
     * Creates the instance on the first call and returns that same object afterwards. The
     * constructor is public, so objects made with new are separate from this one.
     */
    public static DmData getDmData() {
    	if (instanceDmData == null) {
    		instanceDmData = new DmData();
    	}
    	return instanceDmData;
    }
	
	 /**
	  * Returns the named field as a string, or null when it is unset.
	  */
	 public String getField(String f) {
	    	DMDATA_FIELDS field = DMDATA_FIELDS.valueOf(f);
	    	String value = null; 
	    	switch (field) {
					case field_urlBase: value = urlBase; break;
					case field_instance: value = instance; break;
					case field_group: value = group; break;
					case field_language: value = language; break;
					case field_clientId: value = clientId; break;
					case field_technology: value = technology; break;
					case field_stage: value = stage; break;
				// device parameters
					case field_screenResolution: value = screenResolution; break;
					case field_screenResolutionFlipped: value = screenResolutionFlipped; break;
					case field_osVersion: value = osVersion; break;
					case field_sim: value = sim; break;
					case field_registrationCode: value = registrationCode; break;
					case field_deviceModel: value = deviceModel; break;
					case field_rooted: value = Boolean.toString(rooted); break;
				// on demand parameters
					case field_userToken: value = userToken; break;
					case field_sessionToken: value = sessionToken; break;
				// gps parameters
					case field_latitude: value = latitude == null ? null : latitude.toString(); break;
					case field_longitude: value = longitude == null ? null : longitude.toString(); break;
					case field_orizontalAccuracy: value = orizontalAccuracy == null ? null : orizontalAccuracy.toString(); break;
					case field_altitude: value = altitude == null ? null : altitude.toString(); break;
					case field_verticalAccuracy: value = verticalAccuracy == null ? null : verticalAccuracy.toString(); break;
					case field_dmVersion: value = dmVersion; break;
					case field_username: value = username; break;
					case field_password: value = password; break;
					case field_pushID: value = pushID; break;
					case field_packageName: value = packageName; break;
					default:
		    	}
	    	return value;
	    }
		
	public String getPushID() {
		return pushID;
	}
	
	public void setPushID(String pushID) {
		this.pushID = pushID;
	}
	
	

	public String getPackageName() {
		return packageName;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public Context getContext() {
		return context;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	public String getUrlBase() {
		return urlBase;
	}
	
	public void setUrlBase(String urlBase) {
		this.urlBase = urlBase;
	}
	
	public String getInstance() {
		return instance;
	}
	
	public void setInstance(String instance) {
		this.instance = instance;
	}
	
	public String getGroup() {
		return group;
	}
	
	public void setGroup(String group) {
		this.group = group;
	}
	
	public String getLanguage() {
		return language;
	}
	
	/**
	 * Takes no argument and reads the language code of the JVM default locale, for example "en"
	 * for an English locale.
	 */
	public void setLanguage() {
		this.language = Locale.getDefault().getLanguage();
	}
	
	public String getClientId() {
		// Loads the value from the repository only while the in-memory value is null. After that
		// the cached value is returned even if the repository changes.
		if (clientId == null) {
			clientId = serviceRepositoryManager.getDmRegistrationParameter("clientId");
		}
		return clientId;
	}
	
	public void setClientId(String clientId) {
		this.clientId = clientId;
		// Keeps memory and repository in step, so a later getClientId or generateClientId returns
		// this value.
		serviceRepositoryManager.insertUpdateDmRegistrationParameter("clientId", this.clientId);
	}

	
	/**
	 * Resolves a client id by trying sources in order: the repository value, then ANDROID_ID, then
	 * the telephony device id, then a value built from Build fields. Each later step runs only
	 * while clientId is still null. A failure in one step is logged and the next step is tried.
	 */
	public void generateClientId() {
		String stp = "";

		// A stored id always wins, so after the first successful run the device keeps the same id.
		if(serviceRepositoryManager.getDmRegistrationParameter("clientId") != null){
			clientId = serviceRepositoryManager.getDmRegistrationParameter("clientId");
		} else {
			
			try {
				// If clientId was already set in memory but not stored, every step is skipped and
				// that value is persisted below.
				if (clientId == null) {
					stp = "ANDROID ID";
					clientId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				}
			} catch (Exception e) {
				Log.e(TAG, "DEVICE ID: " + e.getMessage());
			}
			
			try {
				if (clientId == null) {
					stp = "IMEI";
					// Needs context; if context is null the exception is caught and the Build
					// fallback is used.
					TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
					clientId = mTelephonyMgr.getDeviceId();
				}
			} catch (Exception e) {
				Log.e(TAG, "DEVICE ID: " + e.getMessage());
			}
			
			try {
				if (clientId == null) {
					// The id is "35" followed by one digit per Build field, each digit being the
					// field's length modulo 10. For example, a BOARD of length 7 gives 7 and a
					// BRAND of length 12 gives 2. Thirteen digits plus the prefix make 15
					// characters.
					stp = "GEN";
					// genera un id a 15 caratteri con le informazioni dell'oggetto BUILD
					clientId = "35" +
							Build.BOARD.length()%10+ Build.BRAND.length()%10 +
							Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
							Build.DISPLAY.length()%10 + Build.HOST.length()%10 +
							Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +
							Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +
							Build.TAGS.length()%10 + Build.TYPE.length()%10 +
							Build.USER.length()%10; //13 digits
				}
			} catch (Exception e) {
				// If any Build field is null, length() throws, and clientId stays null.
				Log.e(TAG, ""+e.getMessage());
			}
			
			// A null result is never stored, so the next call tries the sources again.
			if (clientId!=null) {
				serviceRepositoryManager.insertUpdateDmRegistrationParameter("clientId", this.clientId);
			}
			Log.e(TAG, "DEVICE ID =  " + clientId + " TYPE = " + stp );
		}
		
	}
	
	public String getTechnology() { 
		return technology;
	}
	
	public void setTechnology(String technology) {
		this.technology = technology;
	}
	
	public String getStage() {
		return stage;
	}
	
	public void setStage(String stage) {
		this.stage = stage;
	}
	
	public String getScreenResolution() {
		return screenResolution;
	}
	
	public void setScreenResolution() {
		// Needs context to be set; the resolution string format is decided by CoreUtils.
		this.screenResolution = CoreUtils.getResolution(context);
	}
	
	public String getScreenResolutionFlipped() {
		return screenResolutionFlipped;
	}
	
	public void setScreenResolutionFlipped() {
		this.screenResolutionFlipped = CoreUtils.getResolutionFlipped(context);
	}
	
	public String getOsVersion() {
		return osVersion;
	}
	
	public void setOsVersion() {
		this.osVersion = Build.VERSION.RELEASE;
	}
	
	public String getSim() {
		return sim;
	}
	
	public void setSim() {
		// Requires context; getSubscriberId may need phone-state permission on the device.
		TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		this.sim = mTelephonyMgr.getSubscriberId();
	}
	
	public String getDeviceModel() {
		return deviceModel;
	}
	
	public void setDeviceModel() {
		this.deviceModel = Build.MODEL;
	}
	
	public boolean isRooted() {
		return rooted;
	}
	
	public void setRooted(boolean rooted) {
		this.rooted = rooted;
	}

	public String getDmVersion() {
		return dmVersion;
	}
	
	public void setDmVersion() {
		try {
			// Uses the versionName of the package that owns context. If the lookup fails,
			// dmVersion keeps its previous value.
			dmVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	
	public String getRegistrationCode() {
		
		// The repository value overrides the in-memory one whenever it is non-null, so a value
		// assigned through setField is returned only while nothing is stored.
		if(serviceRepositoryManager.getDmRegistrationParameter("registrationCode") != null){
			registrationCode = serviceRepositoryManager.getDmRegistrationParameter("registrationCode");
		}
		return registrationCode;
	}
	
	public void setRegistrationCode(String registrationCode) {
		this.registrationCode = registrationCode;
		
		serviceRepositoryManager.insertUpdateDmRegistrationParameter("registrationCode", this.registrationCode);
		
	}
	
	public String getUserToken() {
		return userToken;
	}
	
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
	
	public String getSessionToken() {
		return sessionToken;
	}
	
	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}
	
	public Float getLatitude() {
		return latitude;
	}
	
	public void setLatitude(Float latitude) {
		this.latitude = latitude;
	}
	
	public Float getLongitude() {
		return longitude;
	}
	
	public void setLongitude(Float longitude) {
		this.longitude = longitude;
	}
	
	public Float getOrizontalAccuracy() {
		return orizontalAccuracy;
	}
	
	public void setOrizontalAccuracy(Float orizontalAccuracy) {
		this.orizontalAccuracy = orizontalAccuracy;
	}
	
	public Float getAltitude() {
		return altitude;
	}
	
	public void setAltitude(Float altitude) {
		this.altitude = altitude;
	}
	
	public Float getVerticalAccuracy() {
		return verticalAccuracy;
	}
	
	public void setVerticalAccuracy(Float verticalAccuracy) {
		this.verticalAccuracy = verticalAccuracy;
	}
	
	public String getUsername() {
		// Same rule as getRegistrationCode: a stored username replaces the field on every call.
		if(serviceRepositoryManager.getDmRegistrationParameter("username") != null){
			username= serviceRepositoryManager.getDmRegistrationParameter("username");
		}
		return username;
	}
	
	public void setUsername(String username) {
		this.username = username;
		serviceRepositoryManager.insertUpdateDmRegistrationParameter("username", this.username);
	}

	public String getPassword() {
		// A stored password replaces the field on every call, and each call queries the repository
		// twice.
		if(serviceRepositoryManager.getDmRegistrationParameter("password") != null){
			password= serviceRepositoryManager.getDmRegistrationParameter("password");
		}
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
		// Persists the value, so the next getPassword returns it from the repository.
		serviceRepositoryManager.insertUpdateDmRegistrationParameter("password", this.password);
	}
	
}
