/*
 * Builds a read-only system information page. Each value is appended to the caption already in its
 * TextView. Values come from the door-entry API, the device IP, Build, the package manager, status
 * flags and the main activity's interface description. The WSV and MASTER flags decide whether the
 * server rows and the 01963 device rows are shown. For each module whose SHOW_VERSION parameter is
 * "1" and whose package is installed, a version line is added under a localized title. All of the
 * work happens in the constructor, and the lifecycle methods are empty.
 */
package it.velreria.vimar.settings.layouts;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.MainModule.activities.MainActivity;
import it.velreria.vimar.MainModule.utils.GenericUtils;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceMenuItem;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceModule;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceParam;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceTitle;
import it.velreria.vimar.doorentry.natives.VimarApiDoorEntry;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.settings.utils.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

/**
 * InfoLayout Class
 * 
 * Provide Vimar System information
 * 
 */

public class InfoLayout extends SwitchableLayout implements android.view.View.OnClickListener {
	
	private static final String TAG = InfoLayout.class.getSimpleName();
	
	private ContentDataWrapper wrapper;
	private LayoutInflater inflater;
	private LinearLayout frame;
	/**
	 * Receives one TextView for each module version found.
	 */
	private LinearLayout info_container;
	ToggleButton buttonAuto;
	ToggleButton buttonManual;

	public InfoLayout(Context context) {
		super(context);
		wrapper = new ContentDataWrapper(context);
		//inflate container layout
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the info layout's views to this layout, so every
		// lookup below searches it.
		frame = (LinearLayout) inflater.inflate(R.layout.settings_system_info_layout, this);
		info_container = (LinearLayout) frame.findViewById(R.id.info_container);
		TextView os_version = (TextView) frame.findViewById(R.id.os_version);
		TextView hw_version = (TextView) frame.findViewById(R.id.hw_version);
		TextView server_version = (TextView) frame.findViewById(R.id.server_version);
		TextView ws_dial = (TextView) frame.findViewById(R.id.ws_dial);
		TextView sw_app_version = (TextView) frame.findViewById(R.id.sw_app_version);
		TextView ip_address = (TextView) frame.findViewById(R.id.ip_address);
		
		// getting mac address and serial number through Jni API
		TextView mac_address = (TextView) frame.findViewById(R.id.mac_address);
		TextView serial_number = (TextView) frame.findViewById(R.id.serial_number);
		
		// Each value is appended to the caption from the layout. If the API call throws, the
		// fallback uses the string resource followed by " : " with no value, so the caption still
		// shows.
		String macAddress, serialNumber;
		VimarApiDoorEntry doorEntryApi = new VimarApiDoorEntry();
		try {macAddress = mac_address.getText() + " : " + doorEntryApi.getMacAddress();}
		catch (Exception e) {macAddress = getResources().getString(R.string.lbl_mac_address) + " : ";}
		try {serialNumber = serial_number.getText() + " : " + doorEntryApi.getSerialNumber();} 
		catch (Exception e) {serialNumber = getResources().getString(R.string.lbl_serial_number) + " : ";}
		
		// The IP address row is always built from the string resource rather than from the view's
		// existing text.
		ip_address.setText(getResources().getString(R.string.lbl_ip_address) + " : " + Utils.getDeviceIpAddress());
		mac_address.setText(macAddress);
		serial_number.setText(serialNumber);
		
		TextView hw_1963_version = (TextView) frame.findViewById(R.id.hw_1963_version);
		TextView sw_1963_version = (TextView) frame.findViewById(R.id.sw_1963_version);

		//Android Build version 
		os_version.setText(os_version.getText() + ": BUILD " + Build.DISPLAY + " - RELEASE " + Build.VERSION.RELEASE);

		//App version
		String vimarAppVersion;
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			// If the package lookup fails, the app version row keeps its plain caption. A null
			// versionName would print as "null".
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			vimarAppVersion = pi.versionName + "";
			sw_app_version.setText(sw_app_version.getText() + " : " + vimarAppVersion);
		} 
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String vts10HWVersion = "";
		// Any exception leaves the hardware version empty, so the row shows the caption and " : "
		// alone.
		try{vts10HWVersion = doorEntryApi.getVTS10HWVersion() + "";} catch(Exception ex){}
		hw_version.setText(hw_version.getText() + " : " + vts10HWVersion);

		//check if WSV work mode
		StatusFlagDTO wsvConf = wrapper.getStatusFlag("WSV");
		// A WSV value above zero shows the server rows with their captions only. Zero or less
		// hides them with GONE, so they take up no space.
		if (wsvConf.getValue() > 0) {
			//Server Dialing information
			server_version.setText(server_version.getText() + " : ");
			ws_dial.setText(ws_dial.getText() + " ");
			server_version.setVisibility(View.VISIBLE);
			ws_dial.setVisibility(View.VISIBLE);
		} else {
			server_version.setVisibility(View.GONE);
			ws_dial.setVisibility(View.GONE);
		}

		//if MASTER flag is set, get hw version and sw version of the 01963 device
		StatusFlagDTO masterConf = wrapper.getStatusFlag("MASTER");
		// The MASTER flag works the same way for the two 01963 device rows.
		if (masterConf.getValue() > 0) {
			String hw_version_01963 = "";
			String sw_version_01963 = "";
			try {
				byte[] infos01963 = doorEntryApi.getIdnDevType();
				if(infos01963 != null){
					// Java bytes are signed, so a value above 127 prints as a negative number. For
					// example, bytes {2, 1, 5} give hardware "2" and software "1.5". A null array
					// leaves both values empty.
					hw_version_01963 = infos01963[0] + "";
					sw_version_01963 = infos01963[1] +"."+ infos01963[2] ;
				}
			} catch(Exception ex){}
			
			hw_1963_version.setText(hw_1963_version.getText() + " : " + hw_version_01963);
			sw_1963_version.setText(sw_1963_version.getText() + " : " + sw_version_01963);
			hw_1963_version.setVisibility(View.VISIBLE);
			sw_1963_version.setVisibility(View.VISIBLE);
		} else {
			hw_1963_version.setVisibility(View.GONE);
			sw_1963_version.setVisibility(View.GONE);
		}
		
		TextView modules_version = (TextView) frame.findViewById(R.id.modules_version);
		boolean show_modules_version = false;
		//retrieve main activity istance
		if (MainActivity.getInstance() != null) {
			//retrieve parser instance for interface description
			if(MainActivity.getInstance().interfaceParser != null){
				//get all menu item defined in interface description 
				ArrayList<InterfaceMenuItem> menuItems = MainActivity.getInstance().interfaceParser.getMenuItems();
				// Each main-activity check is guarded, so a missing activity, parser or menu list
				// only hides the modules caption.
				if(menuItems != null && menuItems.size() > 0){
					//check all items
					for(int i =0; i<menuItems.size(); i++){
						//retrieve module that is associated to menuitem
						InterfaceModule module = menuItems.get(i).getModule();
						if(module != null ){
							//find if SHOW_VERSION param is set
							InterfaceParam param = module.getParamByName("SHOW_VERSION");
							// The value is turned into a string before comparing, so a null value
							// becomes "null" and does not match "1".
							if(param != null && (param.getInterTagValue() + "").equals("1")){
								//get packagename of module
								String moduleName = module.getParamByName("package_name").getInterTagValue();
								// Only a non-null package info, meaning the module is installed,
								// adds a line and sets the flag.
								PackageInfo pck_info = GenericUtils.getModuleIinfo(context.getPackageManager(), moduleName);
								//if module is installed and is found version, add a text with version
								if(pck_info != null){
									show_modules_version = true;
									String version = pck_info.versionName;
									TextView tv = new TextView(context);
									tv.setPadding(20, 20, 20, 20);
									// Example line: the version string, a space, the localized
									// title, " : ", then versionName.
									tv.setText(context.getString(R.string.version) + " " + getTitleByLocale(menuItems.get(i)) + " : " + version);
									info_container.addView(tv);
								}
							}
						}
					}
				}
			}
		}
		//if modules has not been added to show then remove infos
		if(show_modules_version) modules_version.setVisibility(View.VISIBLE);
		else modules_version.setVisibility(View.GONE);
	}

	//retrieve current title related to locale
	public String getTitleByLocale(InterfaceMenuItem item){
		// Starts from the plain title. It is replaced only when a non-empty translation exists for
		// the default locale's language. With locale it_IT the language is "it": titles for en and
		// it give the Italian text, and a title for en alone keeps the plain title.
		String value = item.getTitle();
		Locale locale = Locale.getDefault();
		String prefix = "";
		try{
			prefix = locale.getLanguage();
		} catch(Exception ex){}

		Hashtable<String, String> translations = new Hashtable<String, String>();
		try {
			if(item.getTitles() != null){
				for(int i=0; i<item.getTitles().size(); i++){
					InterfaceTitle element = (InterfaceTitle) item.getTitles().get(i);
					// A later title with the same language overwrites an earlier one. A null
					// language or text makes Hashtable.put throw, which is caught below, so the
					// plain title is kept.
					translations.put(element.getLang(), element.getInterTagValue());
				}

				if(!prefix.equals("") && translations.containsKey(prefix)){
					if(translations.get(prefix) != null){
						String temp = translations.get(prefix);
						if(temp != null &&  !temp.equals("")) 
							value = temp;
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}

		return value;
	}

	
	@Override
	public void onClick(View arg0) {

	}

	/**
	 * Joins two bytes big-endian into 0 to 65535. Masking with 0xFF removes sign extension, so
	 * {0x01, 0x02} gives 258 and {0xFF, 0xFF} gives 65535. The array needs at least two elements.
	 */
	public static final int unsignedShortToInt(byte[] b) 
	{
		int i = 0;
		i |= b[0] & 0xFF;
		i <<= 8;
		i |= b[1] & 0xFF;
		return i;
	}

	public void destroy() {

	}

	public void saveChanges() {
		
	}

	public void resume() {
		
	}
}
