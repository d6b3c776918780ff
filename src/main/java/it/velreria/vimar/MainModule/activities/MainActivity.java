/*
 * Home-screen activity that draws a themed menu gallery from the repository's interface and theme
 * parsers, shows the clock, status icons and notification links, and turns menu clicks into web
 * pages, settings, submenus or module launches and downloads. In online mode setupBridge binds a
 * DMServiceBridge, and its callback drives a fixed chain: client registration, network check,
 * registration check, update check, status fetch and market download. An update reply starts
 * UpdateDataTask, which pulls the menu, themes and images into the repository off the UI thread
 * and then redraws. Three Timers run the daily update check, the periodic packages file check and
 * the missed-calls sync, and onDestroy cancels all three. currentFather, themeParser,
 * progressSplashDialog and the static isFirstTime flag are shared state that many of these paths
 * read and change.
 */
package it.velreria.vimar.MainModule.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.velreria.vimar.MainModule.DMUtilities.DMUtils;
import it.velreria.vimar.MainModule.MainApplication;
import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.MainModule.layouts.ArrowGalleryLayout;
import it.velreria.vimar.MainModule.layouts.GalleryLayoutInterface;
import it.velreria.vimar.MainModule.layouts.GridGalleryLayout;
import it.velreria.vimar.MainModule.layouts.HorizontalMenuArrowGallery;
import it.velreria.vimar.MainModule.layouts.MenuElementLayout;
import it.velreria.vimar.MainModule.utils.CheckPackagesXml;
import it.velreria.vimar.MainModule.utils.Constants;
import it.velreria.vimar.MainModule.utils.GenericUtils;
import it.velreria.vimar.MainModule.utils.WriteSystemLog;
import it.velreria.vimar.dmengine.main.sdk.libcore.parsers.InstanceListParser;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.DmData;
import it.velreria.vimar.dmengine.main.sdk.libcore.utils.CoreUtils;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceMenuItem;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceModule;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceParam;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceTheme;
import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.InterfaceParser;
import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.ThemeParser;
import it.velreria.vimar.dmengine.main.sdk.libgui.service.client.DMServiceBridge;
import it.velreria.vimar.dmengine.main.sdk.libgui.service.client.OnMessageReceivedListener;
import it.velreria.vimar.dmengine.module.sdk.libmodule.dataclasses.GetStatusService;
import it.velreria.vimar.lib.beans.ClockData;
import it.velreria.vimar.lib.beans.NotificationDTO;
import it.velreria.vimar.lib.beans.SettingItemDTO;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.beans.UserDTO;
import it.velreria.vimar.lib.model.DBConstants;
import it.velreria.vimar.lib.model.ImportExportUtils;
import it.velreria.vimar.lib.model.NotificationLedThread;
import it.velreria.vimar.lib.model.VimarCommonUtils;
import it.velreria.vimar.lib.model.WSCallThread;
import it.velreria.vimar.lib.services.Binding;
import it.velreria.vimar.lib.services.VimarRemoteService;
import it.velreria.vimar.screensaver.services.ScreenSaverService;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.dialogs.SettingsDialogs;
import it.velreria.vimar.settings.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The wrapper and currentUser fields, doBind and manageMessage are not declared here and come from
 * the Binding superclass chain; wrapper is the source of status flags, settings, users and
 * notifications throughout.
 */
public class MainActivity extends Binding {

	/**
	 * Built anew by each setupBridge call and handed to the DMServiceBridge constructor, which
	 * delivers engine replies through it.
	 */
	private OnMessageReceivedListener callback = null;
	private static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Set at the start of onCreate and never cleared, so getInstance returns the most recently
	 * created activity; it is also passed as the Context for the clock, brightness, LEDs and
	 * WSCallThread.
	 */
	private static MainActivity  instance;

	/**
	 * Each constant corresponds to one msg_result string that isResult checks case-insensitively.
	 */
	public enum MsgResp{
		OK,
		ERROR,
		NO_CONNECTION,
		NO_UPDATE,
		UPDATE_FOUND,
		BAD_CODE;
	}

	/**
	 * Assigned only in setupBridge, which startUp calls only when the OFFLINE flag is 0, so in
	 * offline mode or on a first run it stays null.
	 */
	protected DMServiceBridge bridge;
	/**
	 * Static so it outlives a restart of the activity; it is true while the device has no chosen
	 * instance, and it is mirrored in the first_time_key preference that onCreate reads back.
	 */
	private static boolean isFirstTime = false;
	/**
	 * Set when a market service update succeeds and consumed by the next onGetStatusReceived,
	 * which redraws the menu once and clears it.
	 */
	private static boolean RELOAD_FLAG = false;

	/**
	 * Read in startUp; value 0 means online, which enables the bridge, update checks and on-demand
	 * requests.
	 */
	public StatusFlagDTO offlineFlag;
	/**
	 * Shared by every long operation; each path creates a new ProgressDialog only when this one is
	 * null or hidden, so dialogs do not stack, and many paths dismiss it inside an empty catch.
	 */
	public Dialog progressSplashDialog;

	private ClockData clock;
	private ImageView stateAbsent, stateMute, stateDoor, stateSDcard;
	private RelativeLayout mainContainer;
	/**
	 * Kept so drawGui can recycle the previous bitmap before loading the next background.
	 */
	private Bitmap backgroundImg;

	/**
	 * Either a GridGalleryLayout or an ArrowGalleryLayout, chosen in drawGui from the theme
	 * renderer type.
	 */
	private GalleryLayoutInterface arrowGallery;
	/**
	 * Runs the one-shot daily update tasks created by rescheduleDailyUpdateTask.
	 */
	private Timer scheduler = new Timer();
	private Timer checkPackagesTimer = new Timer();
	/**
	 * The currently pending daily task, kept so a reschedule can cancel it and leave a single one
	 * pending.
	 */
	private TimerTask dailyUpdateTask;

	public InterfaceParser interfaceParser= null;
	public ThemeParser themeParser=null;
	/**
	 * Every theme stored in the repository, both resolutions included; getRightTheme picks from
	 * this list.
	 */
	private ArrayList<ThemeParser> themes;
	/**
	 * Id of the menu level being shown; "0" is the root, clickAction moves it down and
	 * performBackAction moves it up.
	 */
	private String currentFather="0";
	/**
	 * Set before a registration check that must be followed by an update check;
	 * onCheckRegistrationReceived passes it to checkUpdate and clears it.
	 */
	private boolean forceUpdate=false;

	private RelativeLayout notificationsBox;
	private LinearLayout notificationsLinksContainer;

	/**
	 * Snapshots taken in onCreate that updateStatusFlag compares with fresh values to decide
	 * whether the menu must be redrawn.
	 */
	private StatusFlagDTO masterFlag, wsvFlag, hideRecoveryFlag;

	/**
	 * Reloaded in onResume; manageNotifications sets them to 1 when a notification from the
	 * matching module is shown and cleanUp resets them to 0.
	 */
	private StatusFlagDTO statusFlagMessageBoard, statusFlagMissedCalls;

	/**
	 * onActivityResult requires both the request code and the result code to equal these values,
	 * so a result is acted on only when the called activity returns the same number.
	 */
	private static int LOGIN_MYDM_ACTIVITY = 1;
	private static int LOGOUT_MYDM_ACTIVITY = 2;
	private static int REQUESTCODE_REGISTRATIONCODE_ACTIVITY = 3;


	/**
	 * Static so NotificationDialog can receive the list parsed by onInstanceToChoose through
	 * showMyDialog.
	 */
	public static InstanceListParser instanceListParser;
	/**
	 * Every path that starts an update first checks this task for RUNNING or PENDING, so at most
	 * one of them is started at a time.
	 */
	private UpdateDataTask updateDataTask;

	private Timer missedCallsTimer = new Timer();

	/**
	 * Senders use the ordinal as Message.what; sMgs turns the ordinal back into the constant in
	 * messageHandler.
	 */
	public static enum InternalMessages{DO_CHECK_REGISTRATION, DO_CHECK_UPDATE, DO_RESTART, DO_QUIT, UPDATE_INSTANCE, DO_PUSH_REGISTRATION};
	public static InternalMessages [] sMgs = InternalMessages.values();
	/**
	 * Read from resources when the class is initialised, so MainApplication's context must already
	 * exist before MainActivity is first touched.
	 */
	public static String PUSH_ID = MainApplication.getContext().getString(R.string.PUSH_ID);
	/**
	 * Set when a registration check answers badCode and passed on to NotificationDialog.
	 */
	public boolean registrationCodeRequired=false;
	/**
	 * Chosen in onCreate and passed to initializeEngine when the client registers.
	 */
	private String instanceCode="";
	private SharedPreferences sharedPreferences;

	/**
	 * True while an update check started with a progress dialog is in flight; it is passed to
	 * UpdateDataTask and cleared when the check ends.
	 */
	boolean showWheel = false;
	/**
	 * The file delivered in msg_new_dm by the last update reply; the install prompt and
	 * UpdateDataTask read it.
	 */
	private File apkFile_test=null;
	/**
	 * True when the last checkRegistration was sent with "default_rootkey";
	 * onCheckRegistrationReceived uses it to decide whether to send the key again or store
	 * send_reg_code_key as false.
	 */
	private boolean reg_code_key_check=false;
	/**
	 * Same single-run guard as updateDataTask, for the packages file check.
	 */
	private CheckPackagesXmlTask checkPackagesXml;
	/**
	 * Built once in onCreate and reused; onResume and UpdateDataTask choose between the two
	 * according to hasUpdatePermissions.
	 */
	private AlertDialog callInstallerDialog;
	private AlertDialog installationPrompt;
	private ArrayList<GetStatusService> servicesStatusList=null;	

	SharedPreferences mPrefs;



	/**
	 * Created as a field during construction, so it is tied to the main thread's Looper;
	 * notifyMessage posts to it from any thread.
	 */
	Handler messageHandler = new Handler(){
		public void handleMessage(Message msg) {
			// The payload is always a String or null; each case that needs it does nothing when it
			// is null.
			String value = (String)msg.obj;
			// what values outside the enum range are dropped silently instead of throwing
			// ArrayIndexOutOfBoundsException.
			if (msg.what < sMgs.length)
				switch(sMgs[msg.what])
				{
				// value is the registration code to check; reg_code_key_check is cleared so the
				// reply is not handled as a default-key check.
				case DO_CHECK_REGISTRATION:
					if(value!=null){
						showWheel = true;
						if(!isFinishing() && (progressSplashDialog==null || !progressSplashDialog.isShowing()))
							progressSplashDialog = ProgressDialog.show(MainActivity.this, null, getResources().getString(R.string.progress_dialog));

						reg_code_key_check=false;
						bridge.checkRegistration(true, value);
					}
					break;
				// Forces an update check whose reply arrives in onCheckUpdateReceived; showWheel
				// marks that the progress dialog belongs to it.
				case DO_CHECK_UPDATE:
					if(!isFinishing() && (progressSplashDialog==null || !progressSplashDialog.isShowing()))
						progressSplashDialog = ProgressDialog.show(MainActivity.this, null, getResources().getString(R.string.progress_dialog));
					showWheel = true;
					bridge.checkUpdate(null, true);
					break;
				// finish comes before startActivity so the old instance unbinds its bridge;
				// NEW_TASK lets the same intent start a fresh instance.
				case DO_RESTART:
					Intent intent = getIntent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					finish();
					startActivity(intent);
					break;
				case DO_QUIT:
					finish();
					break;
				// Handles an instance code chosen elsewhere: it is set on the bridge and stored in
				// the repository, first-run state is cleared both in memory and in preferences,
				// and a registration check follows.
				case UPDATE_INSTANCE:
					if(value !=null){
						bridge.setDmDataInstance(value);
						MainApplication.repository.storeInstanceCode(value);
						if(isFirstTime){
							sharedPreferences.edit().putBoolean("first_time_key", false).commit();
							isFirstTime = false;

						}
						// send_reg_code_key defaults to true, so the first check sends
						// "default_rootkey"; onCheckRegistrationReceived stores false once that
						// key has been accepted, after which null is sent.
						boolean flag=sharedPreferences.getBoolean("send_reg_code_key", true);

						if(flag){
							reg_code_key_check=true;
							bridge.checkRegistration(false, "default_rootkey");

						}else{
							reg_code_key_check=false;
							bridge.checkRegistration(false, null);
						}
					}
					break;

				case DO_PUSH_REGISTRATION:
					Log.d(TAG, "Do push registration: "+value);
					if(value!=null){
						bridge.pushRegistration(DmData.PUSHACTIONVALUE.registration.name(), value);
					}
					break;
					
				}
		}
	};

	/**
	 * Reads the msg_result string from the message bundle and compares it case-insensitively with
	 * the string for value; for example "NoUpdate" matches NO_UPDATE but not OK. msg_result must
	 * be present, since a null string makes compareToIgnoreCase throw.
	 */
	boolean isResult(Message msg, MsgResp value){
		boolean done=true;
		if(value==MsgResp.OK){
			if (msg.getData().getString("msg_result").compareToIgnoreCase("ok") != 0)
				done=false;
		}else if(value==MsgResp.ERROR){
			if (msg.getData().getString("msg_result").compareToIgnoreCase("error") != 0)
				done=false;
		}else if(value==MsgResp.NO_CONNECTION){
			if (msg.getData().getString("msg_result").compareToIgnoreCase("noConnection") != 0)
				done=false;
		}else if(value==MsgResp.NO_UPDATE){
			if (msg.getData().getString("msg_result").compareToIgnoreCase("noUpdate") != 0)
				done=false;
		}else if (value==MsgResp.UPDATE_FOUND){
			if (msg.getData().getString("msg_result").compareToIgnoreCase("update") != 0)
				done=false;
		}else if(value==MsgResp.BAD_CODE){
			if (msg.getData().getString("msg_result").compareToIgnoreCase("badCode") != 0)
				done=false;
		}else{
			// Every enum constant is handled above, so only a null value ends up here.
			done=false;
		}

		return done;
	}

	/**
	 * A first run is recognised when the repository's interface number is exactly "FIRST_INIT";
	 * that sets first_time_key to true, while a false result leaves the preference untouched so
	 * onCreate can still read an earlier true.
	 */
	private boolean isFirstTime(){

		boolean firstTime = false;
		if(MainApplication.repository.getInterfaceNumber() != null && MainApplication.repository.getInterfaceNumber().compareTo("FIRST_INIT") == 0)
		{
			firstTime = true;
		}

		if(firstTime){
			sharedPreferences.edit().putBoolean("first_time_key", true).commit();
		}

		return firstTime;
	}

	/**
	 * Returns null until the first onCreate has run.
	 */
	public static MainActivity getInstance(){

		return instance;
	}


	/**
	 * Order matters: preferences and the instance code come first because startUp and the bridge
	 * use them, and the views must be found before startUp draws into them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		instance=this;
		
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// The instance code stored in the database wins only when the resource code is empty and
		// the database one is not; for example an empty resource and a stored code give the stored
		// code, while a non-empty resource is used even when a code is stored.
		if(MainApplication.getContext().getString(R.string.INSTANCE_CODE).equals("")
				&& !MainApplication.repository.getInstanceCode().equals("")){
			instanceCode=MainApplication.repository.getInstanceCode();
			Log.i(TAG, "instanceCodeInDB "+instanceCode);
		}else{
			instanceCode=MainApplication.getContext().getString(R.string.INSTANCE_CODE);
			Log.i(TAG, "instanceCodeInRes: "+instanceCode);
		}


		// Shown after an update when the current user lacks the ENTER_OPERATING_SYSTEM policy; it
		// only tells the user to contact the installer.
		callInstallerDialog = new AlertDialog.Builder(this)
		.setIcon(R.drawable.icon)
		.setTitle(getString(R.string.update_available))
		.setMessage(getString(R.string.contact_your_installer))
		.setNeutralButton(getString(R.string.close), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();				
			}
		})
		.setCancelable(false)
		.create();

		// Shown after an update to users with the policy; OK opens settings with the update layout
		// and the new apk path, and if no apk file has been received the resulting exception is
		// caught and settings are not opened.
		installationPrompt= new AlertDialog.Builder(this)
		.setIcon(R.drawable.icon)
		.setTitle(getString(R.string.update_available))
		.setMessage(getString(R.string.reinstallation_will_prompted))
		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					
					Bundle extras = new Bundle();
					extras.putBoolean("show_update_apps_layout", true);
					extras.putString("new_apk_file_path", apkFile_test.getAbsolutePath());
					openSettings(extras);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		})
		.setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {				
				dialog.cancel();
			}
		})
		.setCancelable(false)
		.create();

		setContentView(R.layout.main);

		mainContainer= (RelativeLayout)findViewById(R.id.mainContainer);

		// Run directly rather than on a thread, so the downloaded files are removed on the main
		// thread before the rest of the UI is set up.
		Runnable removeDownloadedFiles = new Runnable() {

			@Override
			public void run() {

				GenericUtils.removeFiles(MainActivity.this);			
			}
		};

		removeDownloadedFiles.run();

		VimarCommonUtils.setDefaultHome(this, 0);
		
		TextView today= (TextView)findViewById(R.id.date);
		TextView digitalClock= (TextView)findViewById(R.id.digitalclock);
		clock = new ClockData(instance, digitalClock, today);

		stateAbsent=(ImageView) findViewById(R.id.icon_state_absent);
		stateMute=(ImageView) findViewById(R.id.icon_state_mute);
		stateDoor=(ImageView) findViewById(R.id.icon_state_door);
		stateSDcard=(ImageView) findViewById(R.id.icon_state_sdcard);
		notificationsBox=(RelativeLayout)findViewById(R.id.notificationsBox);
		notificationsLinksContainer=(LinearLayout)notificationsBox.findViewById(R.id.notificationsLinksContainer);

		// Assigns the static flag and branches on it in one step; on a detected first run only
		// dialog 8 is shown and startUp is skipped, so no GUI is drawn and no bridge is bound
		// here.
		if(isFirstTime = isFirstTime()){
			showMyDialog(8);
		}else{
			
			try{
				
				// Restores first-run state from an earlier session that had not finished choosing
				// an instance.
				boolean firsTimeTmp = sharedPreferences.getBoolean("first_time_key", false);
				
				if(firsTimeTmp){
					isFirstTime = true;
				}
								
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				
				// Any exception here is only printed, so the flags, timers and settings below are
				// still set up.
				startUp();
				
			}catch (Exception ex) {
				ex.printStackTrace();
			}

		}


		// Snapshots for updateStatusFlag, taken after startUp so they match what drawGui has just
		// used.
		masterFlag =wrapper.getStatusFlag("MASTER");

		wsvFlag=wrapper.getStatusFlag("WSV");

		hideRecoveryFlag = wrapper.getStatusFlag("HIDE_RECOVERY");
		
		startPackagesCheckTask();

		startMisedCallsSync();
		
		VimarCommonUtils.checkSDInserted(this);

		// Defaults to full brightness (255) when the key is missing; a stored -1 leaves the system
		// brightness alone.
		int scrBrgh  = sharedPreferences.getInt("backlight_brightness_key", 255);
		if(scrBrgh != -1){
			GenericUtils.setBrightness(instance, scrBrgh);
		}

		// When the user has not defined energy saving (value "false"), the screen saver timeout is
		// forced to 300000 ms (5 minutes) and the screen-off timeout to 1800000 ms (30 minutes),
		// writing only values that differ.
		SettingItemDTO user_defined = wrapper.getSettingByName(DBConstants.ENERGY_SAVE_USER_DEFINED);

		if(user_defined != null){
			if("false".equals(user_defined.getValue())){

				// 1800000 / 6 = 300000, the same as the target, so a missing setting leads to no
				// write.
				int screenSaverTimeout = 1800000/6;
				try {
					screenSaverTimeout=Settings.System.getInt(this.getContentResolver(), "screen_saver_timeout");
				} catch (Settings.SettingNotFoundException e) {
				}

				if(screenSaverTimeout != 300000){
					Settings.System.putInt(this.getContentResolver(), "screen_saver_timeout", 300000);
				}


				// Default equals the target, so a missing setting is not written either.
				int screenOffTimeout = 1800000;

				try {
					screenOffTimeout=Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
				} catch (Settings.SettingNotFoundException e) {
				}

				if(screenOffTimeout != 1800000){
					Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 1800000);
				}
			}
		}

		//==============================================SYSTEM LOG
		StatusFlagDTO system_log = wrapper.getStatusFlag("SYSTEM_LOG");
		// The system log is written only when both SYSTEM_LOG and SDCARD flags exist and equal 1.
		StatusFlagDTO sd_flag = wrapper.getStatusFlag("SDCARD");

		if(system_log != null && sd_flag != null && system_log.getValue() == 1 && sd_flag.getValue() == 1){

			WriteSystemLog.writeLog(instance);
		}

	//******************************************** START LINPHONE SERVICE *************************************************************
		
		try{
			
			Log.d(TAG, "Trying to launch linphone services");
			// A broadcast with a custom action asks another component to start its services;
			// nothing waits for a reply and failures are only printed.
			Intent in = new Intent("com.vimar.vts10itf.action.START_SERVICES");
			sendBroadcast(in);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Loads the cached menu and themes and draws them before any network work, so the stored GUI
	 * appears at once; the bridge, the screen saver service and the daily update timer follow.
	 */
	public void startUp(){

		interfaceParser = MainApplication.repository.getInterfaceParser();
		themes = MainApplication.repository.getThemeParser();

		if(interfaceParser!=null)
			themeParser = getRightTheme(interfaceParser.getMenuThemeId());

		drawGui();

		// offlineFlag is first read here; later readers such as checkUpdates depend on startUp
		// having run.
		offlineFlag = wrapper.getSystemFlag("OFFLINE");

		if(offlineFlag.getValue()==0){
			Log.w(TAG, "ONLINE MODE, STARTING THREAD");
			setupBridge();				
		}else
			Log.w(TAG, "OFFLINE MODE");

		//to start screensaver service
		Intent screenSaverService= new Intent(MainActivity.this, ScreenSaverService.class);

		startService(screenSaverService);		

		// Starts the daily cycle; later runs and every UpdateDataTask completion reschedule it.
		rescheduleDailyUpdateTask(); 
	}


	/**
	 * Scans up to Integer.MAX_VALUE running services for VimarRemoteService's class name and stops
	 * at the first match.
	 */
	private boolean isRemoteServiceRunning(){

		boolean semaphore=false;

		ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
			if (VimarRemoteService.class.getName().equals(service.service.getClassName())){
				semaphore=true;
				Log.i(TAG, "Remote service is running");
				break;
			}

		if(!semaphore)
			Log.i(TAG, "Remote service is not running");

		return semaphore;
	}

	/**
	 * NotificationDialog interprets the numeric type; any exception it throws is swallowed so
	 * callers never fail on a dialog.
	 */
	public void showMyDialog(int type){

		try {
			NotificationDialog.showDialog(this, MainActivity.instanceListParser, registrationCodeRequired, type);
		} catch (Exception e) {
		}
	}


	/**
	 * Any previous bridge is unbound first so only one binding stays open; a new callback and
	 * bridge are then created and bound, and the engine starts replying through
	 * onRegisterClientReceived.
	 */
	private void setupBridge()
	{
		if(bridge != null){
			try{
				bridge.doUnbind();
			}catch (Exception e) {}
		}

		callback = new OnMessageReceivedListener()
		{

			/**
			 * Handler who manages the callback "onRegisterClientReceived"
			 */
			private Handler onRegisterClientHandler = new Handler()
			{
				// Receives the network check posted by onRegisterClientReceived; arg1 is 1 when
				// the network is available and 0 otherwise.
				@Override
				public void handleMessage(Message message)
				{
					// On a first run the progress dialog stays up, because instance selection and
					// registration still follow.
					if(!isFinishing() && progressSplashDialog!=null && progressSplashDialog.isShowing() && !isFirstTime)
						progressSplashDialog.dismiss();

					if(message!=null && message.arg1 == 1){

						boolean doCheck = true;
						// First run with a group code but no instance code: the instance list is
						// fetched instead, and registration is checked later in onInstanceChoosen.
						if(isFirstTime && MainApplication.getContext().getString(R.string.INSTANCE_CODE).length() == 0 && MainApplication.getContext().getString(R.string.GROUP_CODE).length() > 0){
							doCheck = false;
							bridge.getInstanceList();
						}
						else if(!isFirstTime){
							drawGui();
							try{
								if(progressSplashDialog!=null && progressSplashDialog.isShowing())
									progressSplashDialog.dismiss();
							}catch (Exception e) {
							}
						}

						// forceUpdate makes the registration reply trigger a forced update check.
						if(doCheck){
							forceUpdate=true;
							boolean flag=sharedPreferences.getBoolean("send_reg_code_key", true);
							

							if(flag){
								reg_code_key_check=true;
								bridge.checkRegistration(false, "default_rootkey");
								

							}else{
								reg_code_key_check=false;
								bridge.checkRegistration(false, null);

							}
							
						}
					}
					else{
						// No network on a first run shows dialog 9; on later runs the cached GUI
						// simply stays.
						if(isFirstTime)
							showMyDialog(9);
					}
				}
			};

			//=======================================Empty callbacks=========================================
			public void onPushTokenReceived(Message msg){}
			// Callbacks this activity does not use are left empty so the interface is complete.
			public void onPushMessageReceived(Message msg){}
			public void onSendPurchaseNotifyDataReceived(Message msg){}
			public void onSendFeedbackDataReceived(Message msg){}
			public void onUnregisterClientReceived(Message msg){}
			public void onLocationUpdateReceived(Message msg) {}
			public void onSessionStartReceived(Message msg){}
			public void onSessionUpdateReceived(Message msg){}
			public void onSessionStopReceived(Message msg){}
			public void onSessionLogEventReceived(Message msg){}
			public void onSessionLogEventCustom(Message msg){}
			public void onSessionLogDebugReceived(Message msg){}
			public void onSessionLogErrorReceived(Message msg){}
			public void onRegisterUsernameReceived(Message msg) {}
			public void onZoneChangeReceived(Message msg) {}
			public void onGetRenewalPackagesReceived(Message msg) {}
			public void onZoneListReceived(Message msg) {}
			public void onPushMessageAPSReceived(Message msg) {}
			public void onPushMessageStatementReceived(Message msg) {}
			public void onPushTailXmlReceived(Message msg){}
			public void onStatusUpdateReceived(Message msg) {}
			
			// Reply to deregisterUsername from onActivityResult; only an "OK" result, in any case,
			// counts as success.
			public void onDeregisterUsernameReceived(Message msg) {
				try{
					
					if(progressSplashDialog!=null && progressSplashDialog.isShowing())
						progressSplashDialog.dismiss();

				}catch (Exception e) {
				}

				if (msg.getData().getString("msg_result").compareToIgnoreCase("OK") == 0){
					AlertDialog alert = new AlertDialog.Builder(MainActivity.this)
					.setMessage(getString(R.string.logout_ok))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {									
							dialog.cancel();
						}
					})
					.create();
					alert.show();
				}
				else{
					AlertDialog alert = new AlertDialog.Builder(MainActivity.this)
					.setMessage(getString(R.string.logout_failed))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {									
							dialog.cancel();
						}
					})
					.create();
					alert.show();
				}
			}
			// Reply to mydmRegistration; on failure the username and password just set on the
			// bridge are cleared again.
			public void onMydmRegistrationReceived(Message msg) {
				try{
					
					if(progressSplashDialog!=null && progressSplashDialog.isShowing())
						progressSplashDialog.dismiss();

				}catch (Exception e) {
				}

				if (msg.getData().getString("msg_result").compareToIgnoreCase("OK") == 0){
					AlertDialog alert = new AlertDialog.Builder(MainActivity.this)
					.setMessage(getString(R.string.registration_mydm_ok))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()  {
						public void onClick(DialogInterface dialog, int id) {									
							dialog.cancel();
						}
					})
					.create();
					alert.show();
				}
				else{

					// Clears the credentials stored by onActivityResult so a failed login is not
					// kept.
					bridge.setDmDataUsername("");
					bridge.setDmDataPassword("");

					AlertDialog alert = new AlertDialog.Builder(MainActivity.this)
					.setMessage(getString(R.string.registration_mydm_failed))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {									
							dialog.cancel();
						}
					})
					.create();
					alert.show();
				}
			}
			//-----------------------------

			public void onGetStatusReceived(Message msg) {

				// Stores the service statuses, redraws once if a market service update asked for
				// it, then always requests the markets, which come back in onGetMarketsReceived.
				Log.d(TAG, "onGetStatusReceived");
				try {
					servicesStatusList = msg.getData().getParcelableArrayList("msg_status");

					if(servicesStatusList!=null){
						MainApplication.repository.updateServicesStatus(servicesStatusList);
					}
					else
						Log.d(TAG, "status array is null");

				} catch (Exception e) {					
					e.printStackTrace();
				}

				Log.d(TAG, "Download markets");
				// RELOAD_FLAG is cleared before drawing, so only the first status reply after a
				// market service update redraws.
				if(RELOAD_FLAG){
					RELOAD_FLAG = false;
					drawGui();
				}

				bridge.downloadMarkets();
			}

			public void onMarketServiceUpdateReceived(Message msg) 
			{
				// A successful market service update sets RELOAD_FLAG and asks for a new status,
				// so the redraw happens once that status has been stored.
				Log.d(TAG, "onMarketServiceUpdateReceived update received");
				if (isResult(msg, MsgResp.OK)){
					
					Log.i(TAG, "Response is OK, calling getStatus");
					
					RELOAD_FLAG = true;
					bridge.getStatus();
				
				}else{

					Log.w(TAG, "Error: " + msg.getData().getString("msg_message"));
				}
			}

			/*************************************/
			/*				GETMARKETS			 */
			/*************************************/

			public void onGetMarketsReceived(Message msg)
			{
				// The markets parser is fetched from the bridge and stored whatever the result; an
				// error is only logged.
				Log.d(TAG, "get MarketReceived");
				if (isResult(msg, MsgResp.OK)){

					Log.i(TAG, "Succeed");
				}else{

					Log.w(TAG, "Error: " + msg.getData().getString("msg_message"));
				}

				try
				{ 
					MainApplication.marketsParser = bridge.getMarkets();

				} 
				catch (Exception e) 
				{

					e.printStackTrace();
				}
			}

			public void onCheckRegistrationReceived(Message msg){
				// OK requests status and, unless the default key has to be sent again, an update
				// check; ERROR fetches the instance list when none is set, otherwise shows dialog
				// 0; NO_CONNECTION shows dialog 9 on first run; BAD_CODE shows dialog 101. For
				// example, on a first OK reply to "default_rootkey" with do_registration_mode_key
				// false, the key is sent again and the method returns before any update check.
				boolean doUpdate = false;
				Log.d(TAG, "onCheckRegistrationReceived");

				if(isResult(msg, MsgResp.OK)){
					bridge.getStatus();

					if(reg_code_key_check){
						reg_code_key_check=false;
						boolean flag=sharedPreferences.getBoolean("send_reg_code_key", true);

						if(flag){
							// default root key not accepted yet: check it again
							if(!msg.getData().getBoolean("do_registration_mode_key")){
								reg_code_key_check=true;
								bridge.checkRegistration(true, "default_rootkey");
								return;
							}
							// Stored as false only once the reply carries do_registration_mode_key
							// true, so later checks send null instead of the default key.
							sharedPreferences.edit().putBoolean("send_reg_code_key", false).commit();
						}
					}
					doUpdate = true;
				}else if(isResult(msg, MsgResp.ERROR)){
					try{
						if(progressSplashDialog!=null && progressSplashDialog.isShowing())
							progressSplashDialog.dismiss();
					}catch (Exception e) {
					}

					// An empty instance on the bridge means none has been chosen yet, so the user
					// is taken to the instance list instead of seeing an activation error.
					if(bridge.getDmDataInstance().equalsIgnoreCase("")){
						Log.d(TAG, "Get instace list");
						bridge.getInstanceList();
					}else{
						Log.d(TAG, "msg: " + msg.getData().getString("msg_message"));
						Log.d(TAG, "instance: " + bridge.getDmDataInstance());
						Log.w(TAG, "ACTIVATION ERROR on check registration");
						showMyDialog(0);
					}
				}else if(isResult(msg, MsgResp.NO_CONNECTION)){
					try{
						if(progressSplashDialog!=null && progressSplashDialog.isShowing())
							progressSplashDialog.dismiss();
					}catch (Exception e) {
					}

					if(isFirstTime)
						showMyDialog(9);
				}else if(isResult(msg, MsgResp.BAD_CODE)){
					try{
						if(progressSplashDialog!=null && progressSplashDialog.isShowing())
							progressSplashDialog.dismiss();
					}catch (Exception e) {
					}

					// Recorded so the dialog shown next knows a registration code must be entered.
					registrationCodeRequired = true;
					Log.w(TAG, "BADCODE received");
					showMyDialog(101);
				}

				// A forced check runs even when the registration failed; forceUpdate is then
				// cleared so it applies once.
				if(forceUpdate || doUpdate){
					bridge.checkUpdate(null, forceUpdate);
					forceUpdate=false;
				}
			}

			/**
			 * Handler who manages the callback "onCheckUpdateReceived"
			 */
			public void onCheckUpdateReceived(Message msg){
				// A reply with a new apk file, or one reporting an update, starts UpdateDataTask
				// unless one is already running; ERROR shows dialog 0, NO_CONNECTION shows dialog
				// 9 on first run, and NO_UPDATE shows a toast when msg_show_result is "1". A
				// status request is sent in every case.
				Log.d(TAG, "onCheckUpdateReceived");

				// Captured at entry so a first run that finds no update finishes the activity.
				boolean firstRun=isFirstTime;

				int showResult = 0;
				if(msg.getData().getString("msg_show_result").equals("1"))
					showResult  =1;

				boolean update = isResult(msg, MsgResp.UPDATE_FOUND);

				try{
					// The exception is caught and printed, and the apk file from an earlier reply
					// is then kept.
					apkFile_test=(File)msg.getData().getSerializable("msg_new_dm");

				}catch (Exception e) {
					e.printStackTrace();
				}

				if (apkFile_test != null){

					try{
						
						if(progressSplashDialog!=null && progressSplashDialog.isShowing())
							progressSplashDialog.dismiss();

					}catch (Exception e) {
					}
					
					showWheel = false;

					// Guards against starting a second UpdateDataTask while one is still pending
					// or running.
					if(updateDataTask!=null && (updateDataTask.getStatus() == AsyncTask.Status.RUNNING || updateDataTask.getStatus() == AsyncTask.Status.PENDING)){
						Log.d(TAG, "Bridge already updating");
					}
					else{

						// Posted to the UI thread so the AsyncTask is created and executed on the
						// main thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// installClient is true when the current user holds
								// ENTER_OPERATING_SYSTEM; it decides which dialog UpdateDataTask
								// shows afterwards.
								updateDataTask= new UpdateDataTask(hasUpdatePermissions(), showWheel);
								updateDataTask.execute();								
							}
						});
					}
				}
				else{
					if(isResult(msg, MsgResp.ERROR)){
						Log.w(TAG, "ACTIVATION ERROR on update");
						showMyDialog(0);
					}else if(isResult(msg, MsgResp.NO_CONNECTION)){
						if(isFirstTime)
							showMyDialog(9);
					}else if(isResult(msg, MsgResp.NO_UPDATE)){
						if(showResult==1){
							Toast.makeText(MainActivity.this, getResources().getString(R.string.noUpdatesAvailable), Toast.LENGTH_LONG).show();

						}
						// On a first run with nothing to update the activity closes itself.
						if(firstRun)
							finish();
					}else if(update){

						if(updateDataTask!=null && (updateDataTask.getStatus() == AsyncTask.Status.RUNNING || updateDataTask.getStatus() == AsyncTask.Status.PENDING)){
							Log.d(TAG, "Bridge already updating");
						}
						else{
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									updateDataTask= new UpdateDataTask(hasUpdatePermissions(), showWheel);
									updateDataTask.execute();
								}
							});
						}
					}
				}
				// Without an update the progress dialog is closed here; with one, UpdateDataTask
				// keeps it up and closes it in onPostExecute.
				if(!update){

					try{
						
						if(progressSplashDialog!=null && progressSplashDialog.isShowing())
							progressSplashDialog.dismiss();

					}catch (Exception e) {
					}
					
					showWheel=false;
				}

				bridge.getStatus();


			}


			public void onInstanceToChoose(Message msg){
				// The error reply shows dialog 9 on first run; the OK reply parses the XML in
				// msg_message into the static list and opens chooser dialog 102.
				Log.d(TAG, "Instache list received");
				if (isResult(msg, MsgResp.ERROR)){
					Log.w(TAG, "ERORR = " + msg.getData().getString("msg_message"));
					if(isFirstTime)
						showMyDialog(9);
				}else if(isResult(msg, MsgResp.OK)){

					try{
						// A parse failure is printed and leaves the earlier list in place, yet
						// dialog 102 is still shown.
						instanceListParser = new InstanceListParser(msg.getData().getString("msg_message"));
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					showMyDialog(102);
				}

			}

			public void onInstanceChoosen(Message msg){

				Log.d(TAG, "On instace choosen");

				// A "noInstance" result shows dialog 6; any other result stores the chosen code
				// and runs a registration check.
				if (msg.getData().getString("msg_result").compareToIgnoreCase("noInstance") == 0){

					showMyDialog(6);
				}
				else{

					String ic=msg.getData().getString("msg_message");

					// A null code leaves the bridge, repository and first-run state as they were,
					// and the registration check below still runs.
					if(ic!=null){
						bridge.setDmDataInstance(ic);
						MainApplication.repository.storeInstanceCode(ic);

						if(isFirstTime){
							sharedPreferences.edit().putBoolean("first_time_key", false).commit();
							isFirstTime = false;
						}
					}
					boolean flag=sharedPreferences.getBoolean("send_reg_code_key", true);
					if(flag){
						reg_code_key_check=true;
						bridge.checkRegistration(true, "default_rootkey");

					}else{
						reg_code_key_check=false;
						bridge.checkRegistration(true, null);
					}
				}
			}

			public void onRegistrationcodeInsert(Message msg){

				// A "noInstance" result shows dialog 6; otherwise the code typed in msg_message is
				// checked directly, not as a default-key check.
				if (msg.getData().getString("msg_result").compareToIgnoreCase("noInstance") == 0){
					showMyDialog(6);
				}

				else{
					reg_code_key_check=false;
					bridge.checkRegistration(true, msg.getData().getString("msg_message"));
				}
			}

			//*************************************//
			/*			REGISTERCLIENT			   */
			//*************************************//
			
			public void onRegisterClientReceived(Message msg)
			{
				
				Log.d(TAG, "OnRegisterClientReceived: "+MainApplication.deviceID);
				// Starts the engine with the device id, push id, and base URL, group, technology
				// and stage from resources, plus the instance code chosen in onCreate.
				bridge.initializeEngine(MainApplication.deviceID, PUSH_ID, MainApplication.getContext().getString(R.string.URL_BASE), instanceCode, MainApplication.getContext().getString(R.string.GROUP_CODE) == null ? "" : MainApplication.getContext().getString(R.string.GROUP_CODE), MainApplication.getContext().getString(R.string.TECHNOLOGY), MainApplication.getContext().getString(R.string.STAGE));
			
				if(!isFinishing() && (progressSplashDialog==null ||! progressSplashDialog.isShowing()))
					progressSplashDialog = ProgressDialog.show(MainActivity.this,"", getString(R.string.startup_message));

				
				// The network check runs on a new thread, and its result is posted back to
				// onRegisterClientHandler with arg1 set to 1 or 0.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
				
						Message message = new Message();
						message.setTarget(onRegisterClientHandler);
						boolean net_available = GenericUtils.isNetworkAvailable(MainActivity.this, isFirstTime);
						if(net_available)
							message.arg1=1;
						else
							message.arg1=0;
						message.sendToTarget();
					}
				}).start();			
			}
		};

		// The new bridge uses the callback just built; replies arrive only after doBind.
		bridge=new DMServiceBridge(MainActivity.this, callback);
		bridge.doBind();

	}


	public void drawGui() {

		// Only draws when both theme and menu XML are loaded; otherwise only the notifications
		// below are refreshed.
		if(themeParser!=null && themeParser.getXml()!=null && interfaceParser!=null && interfaceParser.getXml()!=null) {
			// cleanUp clears the container background before the old bitmap is recycled, so the
			// view never draws a recycled bitmap.
			cleanUp();
			
			Utils.freeMemory();

			//Put the background image
			try{
				
				if(backgroundImg!=null)
					backgroundImg.recycle();

				// Any failure loading or setting the background falls back to plain black.
				backgroundImg=MainApplication.repository.getImage(themeParser.getScreenIdBackground());
				mainContainer.setBackground(new BitmapDrawable(getResources(), backgroundImg));
				
			} catch (Exception e) {				
				e.printStackTrace();
				mainContainer.setBackgroundColor(Color.BLACK);
			}
			Utils.freeMemory();
			// A renderer type of "grid", in any case, selects the grid layout; a null or other
			// type selects the arrow layout.
			if(themeParser.getThemeRendererType() != null && themeParser.getThemeRendererType().equalsIgnoreCase("grid"))
				arrowGallery = new GridGalleryLayout(this, themeParser, interfaceParser, currentFather);
			else
				arrowGallery = new ArrowGalleryLayout(this, themeParser, interfaceParser, currentFather);

			arrowGallery.getGallery().setItemsClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The view id is used as the item's position in getMenuItems(currentFather),
					// so the gallery must give items ids equal to their positions.
					clickAction(v.getId());
				}
			});

			RelativeLayout.LayoutParams arrowGalleryParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Menu left and top come from the theme as strings and must parse as integers, or
			// parseInt throws.
			arrowGalleryParams.setMargins(Integer.parseInt(themeParser.getMenuLeft()), Integer.parseInt(themeParser.getMenuTop()), 0 , 0);

			mainContainer.addView(arrowGallery.getView(), arrowGalleryParams);		
		}
		// Runs even when nothing was drawn, so the notification box and LEDs stay current.
		manageNotifications();
	}

	/**
	 * Unbind errors are only printed, so finish and onDestroy can both call it safely one after
	 * the other.
	 */
	public void unbindEngineService(){
		try{
			if(bridge!=null)
			{
				try {
					bridge.doUnbind();
					Log.i(TAG, "BRIDGE UNBOUND");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		
	}

	/**
	 * Every exit path, restarts included, closes the progress dialog and unbinds the engine before
	 * the activity finishes.
	 */
	public void finish()
	{
		Log.w(TAG,"Finishing...");
		
		try{
			
			if(progressSplashDialog!=null && progressSplashDialog.isShowing())
				progressSplashDialog.dismiss();

		}catch (Exception e) {
		}
		
		unbindEngineService();

		super.finish();
	}
	
	
	/**
	 * Closes the repository, clears the views, cancels and purges the three timers and unbinds the
	 * bridge; each step has its own catch so one failure does not skip the rest.
	 */
	@Override
	protected void onDestroy() {
		
		try {
			MainApplication.repository.close();
		} catch (Exception e) {
		}
		
		cleanUp();		

		try{

			scheduler.cancel();
			scheduler.purge();
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			
			checkPackagesTimer.cancel();
			checkPackagesTimer.purge();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			
			missedCallsTimer.cancel();
			missedCallsTimer.purge();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		unbindEngineService();

		super.onDestroy();
	}

	/**
	 * Besides clearing the gallery and views, the message board and missed calls flags are reset
	 * to 0; manageNotifications sets them again from the current notifications.
	 */
	public void cleanUp(){

		if(mainContainer!=null){
			if(arrowGallery!=null)
				arrowGallery.cleanUp();

			if(statusFlagMessageBoard != null){
				statusFlagMessageBoard.setValue(0);
				wrapper.setStatusFlag(statusFlagMessageBoard);
			}

			if(statusFlagMissedCalls != null){
				statusFlagMissedCalls.setValue(0);
				wrapper.setStatusFlag(statusFlagMissedCalls);
			}

			mainContainer.removeAllViews();
			mainContainer.setBackground(null);

			Utils.freeMemory();

		}
	}


	@Override
	protected void onResume() {

		super.onResume();		

		try {
			// When the remote service is not running it is started through an intent named after
			// its class and bound again through Binding.doBind.
			if(!isRemoteServiceRunning()){

				Intent remoteServiceIntent=new Intent(VimarRemoteService.class.getName());
				startService(remoteServiceIntent);
				doBind();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		// Flags are re-read on every resume before the icons and clock are refreshed.
		statusFlagMessageBoard = wrapper.getStatusFlag("MESSAGE_BOARD_NOTIFICATION");
		statusFlagMissedCalls = wrapper.getStatusFlag("MISSED_CALLS_NOTIFICATION");
		updateStatusFlag();
		updateClock();
		
		// The current user may have changed while paused, so whichever update dialog no longer
		// matches their permission is closed.
		if(!hasUpdatePermissions() && installationPrompt != null && installationPrompt.isShowing()){
			installationPrompt.dismiss();
		}else if (hasUpdatePermissions() && callInstallerDialog != null && callInstallerDialog.isShowing()) {
			callInstallerDialog.dismiss();
		}
	}


	/**
	 * Releases the views and bitmaps, then restarts the activity to rebuild from the repository.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		cleanUp();
		Utils.freeMemory();

		restart();
	}



	private long getLastUpdateQuestionTime(String update_key){


		// The key is the module name, "_" and the current username, so each user is asked
		// separately; 0 means never asked.
		long last_update_time = sharedPreferences.getLong(update_key + "_" + wrapper.getCurrentUser().getUsername(), 0);

		return last_update_time;
	}

	private void setLastUpdateQuestionTime(String update_key, long value){

		// Stores the current clock time under the same per-user key read by
		// getLastUpdateQuestionTime.
		sharedPreferences.edit().putLong(update_key + "_" + wrapper.getCurrentUser().getUsername(), System.currentTimeMillis()).commit();

	}

	public void updateStatusFlag(){

		Runnable r = new Runnable() {

			@Override
			public void run() {
				VimarCommonUtils.updateStatusIcons(MainActivity.this, stateAbsent, stateMute, stateDoor, stateSDcard);

				boolean hasChanged = false;
				// A flag is compared only if its snapshot exists; a change replaces the snapshot
				// and causes a redraw.
				if(masterFlag != null && wrapper.getStatusFlag("MASTER").getValue() != masterFlag.getValue()){
					masterFlag = wrapper.getStatusFlag("MASTER");
					hasChanged = true;
				}

				if(wsvFlag != null && wrapper.getStatusFlag("WSV").getValue() != wsvFlag.getValue()){
					wsvFlag = wrapper.getStatusFlag("WSV");
					hasChanged = true;
				}

				if(hideRecoveryFlag != null && wrapper.getStatusFlag("HIDE_RECOVERY").getValue() != hideRecoveryFlag.getValue()){
					hideRecoveryFlag = wrapper.getStatusFlag("HIDE_RECOVERY");
					hasChanged = true;
				}

				// A redraw is needed because drawGui builds the gallery with these flags in
				// effect.
				if(hasChanged){
					drawGui();
				}
			}
		};

		runOnUiThread(r);
	}

	/**
	 * Lets callers on other threads refresh the notification box on the UI thread.
	 */
	public void updateNotifications()
	{
		runOnUiThread( new Runnable() {
			public void run() {
				manageNotifications();				
			}
		});

	}


	public void updateClock(){
		Runnable r = new Runnable() {

			@Override
			public void run() {

				VimarCommonUtils.updateClock(clock);
			}
		};

		runOnUiThread(r);
	}

	/**
	 * Rebuilds the notification box from the visible notifications: it clears old links, menu
	 * badges, the LED thread and both notification flags, then adds a link per notification that
	 * is not hidden, badges its menu element, and shows the box with the LED thread unless every
	 * notification was skipped.
	 */
	private void manageNotifications(){

		ArrayList<NotificationDTO> notificationList = wrapper.getVisibleNotifications();
		notificationsLinksContainer.removeAllViews();

		ArrayList<MenuElementLayout> menu_elements = null;

		try{
			// The cast fails for layouts whose gallery is not a HorizontalMenuArrowGallery; that
			// is caught and leaves menu_elements null, so no badges are drawn.
			if(arrowGallery!= null && arrowGallery.getGallery()!=null) {
				menu_elements = ((HorizontalMenuArrowGallery) arrowGallery.getGallery()).getElements();
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}


		if(menu_elements != null){
			Iterator<MenuElementLayout> it = menu_elements.iterator();

			while(it.hasNext()){
				MenuElementLayout m = it.next();
				m.showNotification(false);
			}
		}

		// Any running LED thread is stopped so that at most one runs after the rebuild.
		if(NotificationLedThread.getInstance() != null){
			NotificationLedThread.getInstance().stopMyThread();
		}

		if(statusFlagMessageBoard != null){
			statusFlagMessageBoard.setValue(0);
			wrapper.setStatusFlag(statusFlagMessageBoard);
		}

		if(statusFlagMissedCalls != null){
			statusFlagMissedCalls.setValue(0);
			wrapper.setStatusFlag(statusFlagMissedCalls);
		}

		if(notificationList != null && notificationList.size() > 0){

			// interfaceParser may still be null when drawGui never ran, so it is loaded here
			// before its menu items are read.
			if(interfaceParser == null)
				interfaceParser = MainApplication.repository.getInterfaceParser();

			ArrayList<InterfaceMenuItem> itemsList = interfaceParser.getMenuItems();
			StatusFlagDTO statusFlagMasterConf	   = wrapper.getStatusFlag("MASTER");

			int skipped = 0;

			for(int i=0; i< notificationList.size(); i++){
				TextView temp = (TextView) getLayoutInflater().inflate(R.layout.notification_textview, null);

				String description = notificationList.get(i).getDescription();
				String moduleName = notificationList.get(i).getModuleName();

				// Module names are matched exactly; a match sets the flag to 1 for the
				// notification's lifetime in the box.
				if(moduleName.equals("it.velreria.vimar.messageboard") && statusFlagMessageBoard != null){
					statusFlagMessageBoard.setValue(1);
					wrapper.setStatusFlag(statusFlagMessageBoard);
				}

				if(moduleName.equals("it.velreria.vimar.videoentryphone") && statusFlagMissedCalls != null){
					statusFlagMissedCalls.setValue(1);
					wrapper.setStatusFlag(statusFlagMissedCalls);
				}

				boolean skipThisNotification = false;

				for(int j=0; j<itemsList.size(); j++){
					try{
						final InterfaceMenuItem item= itemsList.get(j);

						// With the MASTER flag at 0, a notification is hidden when its menu item's
						// HIDE_POLICY is "videocitofono" and the package names match exactly; that
						// also resets the missed calls flag.
						if(statusFlagMasterConf.getValue() == 0){

							try{
								InterfaceParam assignedRequired= item.getModule().getParamByName("HIDE_POLICY");

								if(assignedRequired != null)
								{
									if(item.getModule().getParamByName("package_name").getInterTagValue().equals(moduleName) && assignedRequired.getInterTagValue().equals("videocitofono"))
									{
										if(statusFlagMissedCalls != null){
											statusFlagMissedCalls.setValue(0);
											wrapper.setStatusFlag(statusFlagMissedCalls);
										}

										skipThisNotification = true;
										skipped++;
										break;
									}
								}
							}catch (Exception e) {
							}
						}
						
						// The link target is matched case-insensitively, unlike the exact match
						// above, and the first matching menu item wins.
						if(item.getModule()!=null && item.getModule().getParamByName("package_name") != null && item.getModule().getParamByName("package_name").getInterTagValue().equalsIgnoreCase(moduleName)){
							
							Log.i(TAG, "Found: "+item.getModule().getParamByName("package_name").getInterTagValue());
							
							// The item's title for the current locale is appended in upper case,
							// after a space.
							description += " " + Utils.getTitleByLocale(item).toUpperCase();
							
							temp.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {

									Intent intent = new Intent();

									// Launching the video entry module from a notification also
									// asks it to open its missed calls layout.
									if("it.velreria.vimar.videoentryphone".equals(item.getModule().getParamByName("package_name").getInterTagValue()))
										intent.putExtra("SHOW_MISSED_CALLS_LAYOUT", true);

									DMUtils.startModule(MainActivity.this, item, intent);

								}
							});

							break;
						}
					}catch (Exception ex) {
						// Any exception while checking an item appends the module name to the text
						// with no separator and moves to the next item.
						description = description + moduleName;
					}
				}

				if(!skipThisNotification)
				{
					temp.setText(description);

					notificationsLinksContainer.addView(temp);

					if(menu_elements != null){
						Iterator<MenuElementLayout> it = menu_elements.iterator();

						while(it.hasNext()){
							MenuElementLayout m = it.next();

							// Only the first menu element with the same package name, ignoring
							// case, shows the badge.
							if(m.getPackageName().equalsIgnoreCase(moduleName)){
								m.showNotification(true);
								break;
							}
						}
					}

				}
			}
			// Example: three notifications with all three skipped hides the box and turns the LEDs
			// off; with two skipped the box is shown and the LED thread starts.
			if(skipped < notificationList.size())
			{
				notificationsBox.setVisibility(View.VISIBLE);
			  new NotificationLedThread(instance).start();
			}
			else
			{
				VimarCommonUtils.switchLeds(instance, false);
				notificationsBox.setVisibility(View.GONE);
			}
		}
		else
		{
			VimarCommonUtils.switchLeds(instance, false);
			notificationsBox.setVisibility(View.GONE);
		}
	}

	private void openSettings(Bundle extras)
	{
		Intent i = new Intent(this, VimarSettingsActivity.class);
		
		if(extras != null){
			i.putExtras(extras);
		}
		
		startActivity(i);
	}

	/**
	 * Posts drawGui to the UI thread so other threads can request a redraw.
	 */
	public  void refresh()
	{
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				drawGui();
			}
		});
	}

	/**
	 * Does nothing in offline mode; with no network it returns early and shows dialog 9 only on a
	 * first run. Otherwise it shows progress and asks the bridge for a forced update check, whose
	 * reply reaches onCheckUpdateReceived.
	 */
	public void checkUpdates()
	{
		if(offlineFlag.getValue() == 0)
		{
			if(!GenericUtils.isNetworkAvailable(this, false))
			{
				if(isFirstTime)
					showMyDialog(9);
				return;
			}
			if(!isFinishing() && (progressSplashDialog==null || !progressSplashDialog.isShowing()))
				progressSplashDialog = ProgressDialog.show(MainActivity.this, getResources().getString(R.string.checkUpdates), getResources().getString(R.string.progress_dialog));

			showWheel = true;

			// showWheel is set even when an update is already running, and no new check is started
			// then.
			if(updateDataTask!=null && (updateDataTask.getStatus() == AsyncTask.Status.RUNNING || updateDataTask.getStatus() == AsyncTask.Status.PENDING)){
				Log.d(TAG, "Bridge already updating");
			}
			else{
				runOnUiThread( new Runnable() {
					public void run() {
						try {
							bridge.checkUpdate(null, true);
						} catch (Exception e) {
							e.printStackTrace();
						}					
					}
				});
			}

		}
	}

	/**
	 * Returns true only when the request was handed to the bridge, which needs the OFFLINE flag at
	 * 0 and a passing fast network check.
	 */
	public boolean onDemand(String serviceId, String categoryId, int status){
		Log.d(TAG, "ON DEMAND: serviceId =  " + serviceId + " categoryId: "+ categoryId + " status: "+ status);
		boolean sent = false;
		 if(offlineFlag != null && offlineFlag.getValue() == 0 && VimarCommonUtils.fastNetworkCheck(instance)){
			 
			 bridge.requestServiceOnDemand(serviceId, categoryId, status);
			 sent = true;
		 }

		 return sent;
	}

	/**
	 * Memory is freed before and after finish; finish unbinds the bridge and the same intent, with
	 * NEW_TASK added, starts a fresh instance.
	 */
	public void restart() {

		Utils.freeMemory();
		Log.i(TAG,"Restarting...");
		Intent intent = getIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		finish();
		Utils.freeMemory();
		startActivity(intent);

	}

	public void restoreConfiguration(final String file)
	{

		runOnUiThread(new Runnable() {

			public void run() {

				// The import runs on the UI thread; on success the views are cleared and the
				// activity restarts so it reloads the imported data, and on failure settings
				// dialog 1017 is shown.
				boolean result=ImportExportUtils.importConfiguration(MainActivity.this, file);

				if(result){
					Toast.makeText(MainActivity.this, getResources().getString(R.string.done), Toast.LENGTH_LONG).show();						
					cleanUp();
					restart();
				}
				else{
					SettingsDialogs.showDialog(MainActivity.this, 1017);						
				}
			}
		});
	}

	/**
	 * First drops stored application update entries whose version is not newer than the running
	 * app, deleting the file named by each; then rebuilds the module update entries from the .apk
	 * modules in the menu.
	 */
	public void storeModulesStatus()
	{
		PackageManager pm = getPackageManager();
		String appName="";
		String currentVersion = "";
		try {			
			PackageInfo pi;
			// Version
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			currentVersion = "" + pi.versionName;
			// Name
			appName = (String) (pi.applicationInfo != null ? pm.getApplicationLabel(pi.applicationInfo) : "(unknown)");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Log.i(TAG, "App name: "+appName);
		Log.i(TAG, "Ap version: "+currentVersion);

		ArrayList<SettingItemDTO> appUpdates = wrapper.getSettingsByType("SETIING_APPLICATION_UPDATES");

		if(appUpdates!=null){
			for(SettingItemDTO temp: appUpdates){
				// For example a stored entry with the same version as the running app is removed,
				// while one with a higher parsed version is kept.
				if(GenericUtils.parseVersion(currentVersion)>= GenericUtils.parseVersion(temp.getValue())){
					Log.i(TAG, "Remove notification");
					wrapper.removeSettings(temp);

					Log.i(TAG, "Remove file");
					try{
						// The setting name is the apk file name, as UpdateDataTask stores it;
						// deletion errors are ignored.
						GenericUtils.removeFile(temp.getName(), this);

					}catch(Exception ex){}
				}
			}	
		}

		// Rebuild the list of module updates from the modules present in the menu
		wrapper.removeAllSettingsOfType("SETIING_MODULE_UPDATES");
		ArrayList<SettingItemDTO> updates = new ArrayList<SettingItemDTO>();

		// interfaceParser must be loaded before this runs.
		ArrayList<InterfaceMenuItem> menuItems = interfaceParser.getMenuItems();
		for(InterfaceMenuItem menuItem : menuItems){
			Log.i(TAG, " ");

			if(menuItem.getModule() != null)
			{
				// Only menu modules whose URL ends in ".apk", in any case, are tracked as module
				// updates.
				if(menuItem.getModule().getUrl() != null && menuItem.getModule().getUrl().length() > 0
						&& menuItem.getModule().getUrl().toLowerCase().endsWith(".apk"))
				{
					InterfaceModule module = menuItem.getModule();
					String url = module.getUrl().trim();
					String moduleName = module.getParamByName("package_name").getInterTagValue();
					// The file name is the text after the last slash, e.g. a/b/mod.apk gives
					// mod.apk.
					String fileName = url.substring(url.lastIndexOf("/")+1, url.length());

					Log.i(TAG, "Module name: "+ moduleName);
					Log.i(TAG, "File name:"+fileName);
					Log.i(TAG, "File url:"+url);

					double onMenuVersion = GenericUtils.parseVersion(module.getVersion());

					Log.i(TAG, "Module version on menu: " + module.getVersion());

					PackageInfo pi = GenericUtils.getModuleIinfo(pm, moduleName);

					boolean installed = (pi==null) ? false : true;

					Log.i(TAG, "Module installed? " + installed);

					// Create the object of the current menuItem
					SettingItemDTO toAdd = new SettingItemDTO(moduleName,menuItem.getId(), "SETIING_MODULE_UPDATES");

					// An installed module is listed only when its parsed versionName is lower than
					// the menu version; uninstalled modules are always listed. Each module name is
					// added at most once, since the menu can repeat it.
					if(installed){
						boolean updateAvailable = false;
						updateAvailable = (GenericUtils.parseVersion(pi.versionName) < onMenuVersion) ;
						Log.i(TAG, "Update available? " + pi.versionName+" < "+module.getVersion()+" ?"+updateAvailable);

						if(updateAvailable)
						{
							/**
							 * The menu may contain more than one entry for the same
							 * "moduleName": add it only once.
							 */
							boolean alreadyAdded = false;

							for(SettingItemDTO dto : updates){
								if(dto.getName().equals(moduleName)){
									alreadyAdded = true;
									break;
								}
							}

							if(!alreadyAdded)
								updates.add(toAdd);

						}
					}else{
						boolean alreadyAdded = false;

						for(SettingItemDTO dto : updates){
							if(dto.getName().equals(moduleName)){
								alreadyAdded = true;
								break;
							}
						}

						if(!alreadyAdded)
							updates.add(toAdd);

						// Verify also file has to be downloaded or not.

						String fileVersion = GenericUtils.getApkVersion(this, fileName);
						// A null version means no readable apk file for this module has been
						// downloaded.
						boolean need2download = (fileVersion==null) ? true : false;

						if(!need2download){
							// A downloaded apk whose version equals the menu version is kept; any
							// other version is deleted so a fresh download is needed.
							if(onMenuVersion == GenericUtils.parseVersion(fileVersion).doubleValue()){
								Log.i(TAG, "File exists and the version is OK"+fileVersion);
								continue;
							}else{
								Log.i(TAG, "File exists and is obsolete"+fileVersion);
								GenericUtils.removeFile(fileName, this);
							}
						}else{							
							Log.i(TAG, "File to download");
						}
					}
				}
			}
		}

		for(SettingItemDTO update : updates){
			wrapper.addSettings(update);
		}
	}

	public void performBackAction(){
		
		// At the root ("0") nothing happens; otherwise the level moves to the current item's
		// parent, takes the root menu theme or the parent item's theme, and redraws.
		if(currentFather.compareToIgnoreCase("0") != 0){
			currentFather = interfaceParser.getMenuItem(currentFather).getFatherId();
			
			if(currentFather.equals("0"))
				themeParser = getRightTheme(interfaceParser.getMenuThemeId());
			else{
				InterfaceMenuItem menuItem = interfaceParser.getMenuItem(currentFather);
				themeParser = getRightTheme(menuItem.getThemeId());
			}
			drawGui();
		}	
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key is always consumed, so the activity is never closed by it and only moves up
		// the menu.
		case KeyEvent.KEYCODE_BACK:
			performBackAction();
			return true;       
		}
		return super.onKeyDown(keyCode, event);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Login stores the credentials on the bridge and sends a registration whose reply is
		// handled in onMydmRegistrationReceived; logout clears them and deregisters, answered in
		// onDeregisterUsernameReceived.
		if(requestCode == LOGIN_MYDM_ACTIVITY){
			if(resultCode == LOGIN_MYDM_ACTIVITY){
				bridge.setDmDataUsername(data.getExtras().getString("username"));
				bridge.setDmDataPassword(data.getExtras().getString("password"));
				bridge.mydmRegistration(data.getExtras().getString("username"), data.getExtras().getString("password"));

				if(!isFinishing() && (progressSplashDialog==null ||! progressSplashDialog.isShowing()))
					progressSplashDialog = ProgressDialog.show(MainActivity.this,getResources().getString(R.string.login_progress), getResources().getString(R.string.progress_dialog));


			} else if(resultCode == LOGOUT_MYDM_ACTIVITY){
				bridge.setDmDataUsername("");
				bridge.setDmDataPassword("");
				bridge.deregisterUsername();

				if(!isFinishing() && (progressSplashDialog==null ||! progressSplashDialog.isShowing()))
					progressSplashDialog = ProgressDialog.show(MainActivity.this,getResources().getString(R.string.logout_progress), getResources().getString(R.string.progress_dialog));
			}
		}

		// A new registration code is trimmed, stored on the bridge and checked at once;
		// forceUpdate makes the reply start a forced update check.
		if(requestCode ==  REQUESTCODE_REGISTRATIONCODE_ACTIVITY && resultCode == REQUESTCODE_REGISTRATIONCODE_ACTIVITY ){
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(!isFinishing() && (progressSplashDialog==null || !progressSplashDialog.isShowing()))
						progressSplashDialog = ProgressDialog.show(MainActivity.this,getResources().getString(R.string.updating_code_changed), getResources().getString(R.string.progress_dialog));
				}
			});


			forceUpdate=true;
			showWheel = true;
			bridge.setDmDataRegistrationCode(data.getExtras().getString("registration").trim());
			reg_code_key_check=false;

			bridge.checkRegistration(true, data.getExtras().getString("registration").trim());
		}



	}

	/**
	 * Returns the current theme unchanged when it is loaded and its theme id equals the device
	 * resolution string; otherwise it searches the stored themes for one with both the device
	 * resolution and themeId. With several themes and no match, or with one theme only, the first
	 * stored theme is returned; with no stored themes or on error, the current theme is returned.
	 */
	public ThemeParser getRightTheme(String themeId){

		ThemeParser theme=null;

		try {

			String currentResolution = CoreUtils.getResolution(this);

			if(themeParser == null || themeParser.getXml() == null || themeParser.getThemeId() == null || !themeParser.getThemeId().equals(currentResolution)){

				if((themes != null && themes.size() > 0)){

					try {
						if(themes.size() > 1){
							Iterator<ThemeParser> it2 = themes.iterator();

							while(it2.hasNext()){
								theme = it2.next();

								try {
									String theme_res = theme.getThemeResolution();
									String themeIdOfMenuItem = theme.getThemeId();

									if(theme_res.equals(currentResolution) && themeIdOfMenuItem.equals(themeId)){
										// Besides being returned, a match is also written straight
										// into themeParser.
										themeParser = theme;
										break;
									}
									// Reset so that a loop ending without a match leaves theme
									// null and falls back to the first theme.
									theme = null;
								} catch (Exception ex) {
									ex.printStackTrace();
									theme = null;
								}
							}
							

							if(theme == null)
								theme = themes.get(0);
						}else{
							theme = themes.get(0);
						}

					} catch (Exception e) {
						e.printStackTrace();

						theme = themes.get(0);
					}

					return theme;
				}
			}else{
				return themeParser;
			}

		} catch (Exception e) {
	
			e.printStackTrace();
		}

		//if we have a theme in memory return it
		return themeParser;
	}

	
	
	/**
	 * Runs on UpdateDataTask's background thread. It fetches the menu, stores it, fetches every
	 * menu theme at both the normal and flipped resolution, reloads the theme list, picks the
	 * theme for the current level and stores every image of the menu and each theme. It returns
	 * false when no menu arrives or image handling throws.
	 */
	boolean updateData(){
		
		InterfaceParser newMenu = bridge.getMenu();

		if(newMenu != null && newMenu.getXml()!=null){

			interfaceParser = newMenu;

			MainApplication.repository.insertInterfaceParser(interfaceParser);

			ArrayList<InterfaceTheme> elementThemes = interfaceParser.getThemes();

			// Themes are stored only when they carry XML; a missing resolution variant is skipped.
			for(int i=0; i<elementThemes.size(); i++){
				ThemeParser normal = bridge.getTheme(elementThemes.get(i).getId(), bridge.getDmDataScreenResolution());

				if(normal!=null && normal.getXml()!=null)
					MainApplication.repository.insertThemeParser(normal);

				ThemeParser reverse = bridge.getTheme(elementThemes.get(i).getId(), bridge.getDmDataScreenResolutionFlipped());
				if(reverse!=null && reverse.getXml()!=null)
					MainApplication.repository.insertThemeParser(reverse);

			}

			this.themes = MainApplication.repository.getThemeParser();//take from DB in memory all themes
			
			// The theme is chosen for the level currently shown so the redraw after the update
			// stays where the user is.
			if(currentFather.equals("0")){
				themeParser = getRightTheme(interfaceParser.getMenuThemeId());
			}
			else{
				themeParser = getRightTheme(interfaceParser.getMenuItem(currentFather).getThemeId());
			}

			ArrayList<String> images;
			try {
				Iterator<ThemeParser> it = themes.iterator();
				while(it.hasNext()){
					ThemeParser t = it.next();
					images = new ArrayList<String>();
					// The menu's image ids are added for each theme, so menu images are fetched
					// again per theme.
					images.addAll(interfaceParser.getImgsList());
					images.addAll(t.getImgsList());

					HashMap<String, byte[]> allImages = new HashMap<String, byte[]>();

					String img_id;
					byte[] image_data;

					for(int i=0; i<images.size(); i++)
					{
						img_id = images.get(i);
						image_data = bridge.getImageData(img_id);
						allImages.put(img_id, image_data);
					}

					if(allImages!=null){
						Iterator<String> i = allImages.keySet().iterator();
						while(i.hasNext()){
							String icodeName=i.next();
							// Images the bridge did not return are skipped and insert errors are
							// only printed, so one bad image does not fail the update.
							if(allImages.get(icodeName)!=null){
								try{
									MainApplication.repository.insertUpdateImageData(icodeName, allImages.get(icodeName));									
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}

					allImages.clear();

					images.clear();

				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	
		else{
			Log.w(TAG, "INTERFACE IS NULL");
			return false;
		}
	
		return true;
	
	}
	
	
	/**
	 * Shows progress, runs updateData in the background, then redraws, closes progress and, on
	 * success with a new apk file, records it as an application update and shows the prompt that
	 * matches installClient.
	 */
	class UpdateDataTask extends AsyncTask<Void, Void, Boolean> {
		
		boolean installClient = false;
		boolean showWheel = false;
		
		/**
		 * installClient selects the install prompt over the contact-installer dialog once the
		 * update is done.
		 */
		public UpdateDataTask(boolean installClient, boolean showWheel){
			this.installClient = installClient;
			this.showWheel = showWheel;
		}
		
		
		@Override
		protected void onPreExecute() {
			
			if(!isFinishing() && (progressSplashDialog==null ||! progressSplashDialog.isShowing()))
				progressSplashDialog = ProgressDialog.show(MainActivity.this, null, getResources().getString(R.string.checkUpdates));
				
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			// The Boolean from updateData decides whether the application update entries are
			// rebuilt.
			return updateData();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);			
			
			
			// The menu is redrawn even after a failed update, using whatever parsers are loaded.
			drawGui();
			showWheel=false;

			try{
				if(progressSplashDialog!=null && progressSplashDialog.isShowing())
					progressSplashDialog.dismiss();

			}catch (Exception e) {
			}
		
			// Old application update entries are replaced by a single entry: the apk file name
			// with its version.
			if(result){
				
				try {
					wrapper.removeAllSettingsOfType("SETIING_APPLICATION_UPDATES");
				} catch (Exception e) {
					e.printStackTrace();
				}
								
								
				if (apkFile_test != null){
					
					try {
						String fileVersion = GenericUtils.getApkVersion(MainActivity.this, apkFile_test.getName());
						SettingItemDTO toAdd = new SettingItemDTO(apkFile_test.getName(), fileVersion, "SETIING_APPLICATION_UPDATES");
						wrapper.addSettings(toAdd);

					} catch (Exception e) {
						e.printStackTrace();
					}
					

					if(installClient)
					{

						if(callInstallerDialog!=null && callInstallerDialog.isShowing())
							callInstallerDialog.dismiss();

						if(installationPrompt!=null && !isFinishing()){

							// The prompt is dismissed and shown again, so it appears whether or
							// not it was already on screen.
							try {
								installationPrompt.dismiss();
								installationPrompt.show();
								
							} catch (Exception e) {
								
							}
						}

					}
					else{
						// The contact-installer dialog is shown only when it is not already up and
						// the activity is not finishing.
						if(callInstallerDialog!=null && !callInstallerDialog.isShowing() && !isFinishing()){
							
							try {
								callInstallerDialog.show();	
							} catch (Exception e) {
							}
							
						}
					}
				}
				
			}

			// The next daily check is counted from the end of this update.
			rescheduleDailyUpdateTask();

		}
	}
	
	/**
	 * messageType must be an InternalMessages ordinal, e.g. DO_RESTART has ordinal 2; intValue1
	 * and intValue2 are copied to the message but messageHandler reads only what and the string.
	 */
	public void notifyMessage(int messageType, int intValue1, int intValue2, String stringValue) {
		messageHandler.sendMessage(messageHandler.obtainMessage(messageType, intValue1, intValue2, stringValue));
	}

	@Override
	public void manageMessage(Message msg) {

		// Code 2 reloads the current user and redraws, 3 refreshes status flags, 4 notifications
		// and 5 the clock; every other code is ignored.
		switch (msg.what) {
		case 2:
			Log.i(TAG, "User changed received from service: "+msg.arg1+" username ="+(String)msg.obj);
			currentUser = wrapper.getCurrentUser();

			Runnable r = new Runnable() {

				@Override
				public void run() {

					drawGui();

				}
			};
			
			runOnUiThread(r);
			break;

		case 3:	
			updateStatusFlag();
			break;
		case 4:
			Log.i(TAG, "Notification received from service: "+(String)msg.obj);
			updateNotifications();
			break;

		case 5:
			Log.i(TAG, "Time has changed: "+(String)msg.obj);
			updateClock();
			break;

		default:
			break;
		}
	}

	/**
	 * Schedules the periodic missed calls sync
	 */
	private void startMisedCallsSync(){

		// Start sync
		TimerTask sync = new TimerTask() {
			public void run() {
				try {
					// Each tick starts a new WSCallThread with code 3 on the timer's thread.
					new WSCallThread(instance, 3, null).start();
				} catch (Exception e) {e.printStackTrace();}
			}
		};

		// Runs first after Constants.MISED_CALLS_SYNC_TIME ms and then repeats with that delay
		// until onDestroy cancels the timer; nothing is scheduled once the activity is finishing.
		if(!isFinishing())
			missedCallsTimer.schedule(sync, Constants.MISED_CALLS_SYNC_TIME, Constants.MISED_CALLS_SYNC_TIME);
	}

	/**
	 * Keeps exactly one pending one-shot daily task: any previous task is cancelled, the new one
	 * is scheduled, and each run schedules its successor before requesting a forced update check
	 * on the UI thread.
	 */
	private void rescheduleDailyUpdateTask() {

		// Start daily update
		TimerTask init = new TimerTask() {

			@Override
			public void run() {
				Log.d(TAG, "Update from timer task");
				// Rescheduling first keeps the cycle going even when this run's check is skipped
				// because an update is still running.
				rescheduleDailyUpdateTask();
				if(updateDataTask != null && (updateDataTask.getStatus() == AsyncTask.Status.RUNNING || updateDataTask.getStatus() == AsyncTask.Status.PENDING)){
					Log.d(TAG, "Bridge is already updating");
				}
				else{
					runOnUiThread( new Runnable() {
						public void run() {
							try {
								bridge.checkUpdate(null, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		};

		if(!isFinishing()){

			try{

				// If the timer has already been cancelled in onDestroy, schedule throws
				// IllegalStateException, which is caught and printed.
				if(dailyUpdateTask != null)
					dailyUpdateTask.cancel();
				dailyUpdateTask = init;

				//If connection is not available reschedule daily update task every 15 minutes.
				if(GenericUtils.isNetworkAvailable(instance, false)){
					// With a network the next check is due after 24*60*60*1000 = 86,400,000 ms,
					// one day.
					scheduler.schedule(init, 24*60*60*1000L);
				}else{
					scheduler.schedule(init, 15*60*1000);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void startPackagesCheckTask() {
		TimerTask check = new TimerTask() {

			@Override
			public void run() {
				Log.i(TAG, "Start checking packages.xml file...");

				// A check still pending or running causes this tick to be skipped rather than
				// queuing a second task.
				if(checkPackagesXml != null && (checkPackagesXml.getStatus() == AsyncTask.Status.RUNNING || checkPackagesXml.getStatus() == AsyncTask.Status.PENDING)){
					Log.i(TAG, "Already checking packages.xml file");
				}
				else{
					// The AsyncTask is created and executed on the UI thread, as AsyncTask
					// requires.
					runOnUiThread( new Runnable() {
						public void run() {
							checkPackagesXml = new CheckPackagesXmlTask();
							checkPackagesXml.execute();
						}
					});
				}
			}
		};

		if(!isFinishing()){
			try{
				// The first check runs 500 ms after start and then every
				// Constants.CHECK_PACKAGES_SCHEDULE_TIME ms.
				checkPackagesTimer.schedule(check, 500, Constants.CHECK_PACKAGES_SCHEDULE_TIME);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private boolean hasUpdatePermissions(){

		boolean granted = true;
		
		UserDTO currentUser = wrapper.getCurrentUser();
		
		String userPolicyList = wrapper.getPermissionOfUserAsString(currentUser, 1 ,"|");

		boolean userHasPolicy = true;
		// The user's permissions come as one "|"-joined string, and a plain substring search
		// decides: "A|ENTER_OPERATING_SYSTEM" passes, a string without that text does not.
		if(userPolicyList.indexOf("ENTER_OPERATING_SYSTEM") < 0){
			userHasPolicy = false;
		}

		granted = (!userHasPolicy) ? false : granted;

		return granted;
	}

	private class CheckPackagesXmlTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// fixPackages runs off the main thread and its Boolean is passed to onPostExecute.
			return new CheckPackagesXml().fixPackages(true);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			boolean hasChanged = false;

			Log.d(TAG, "Finished checking file packages.xml");
			Log.d(TAG, "Should packages.xml file be fixed? "+result);
			
			try {
				// A true result sets HIDE_RECOVERY to 0 and false sets it to 1; the stored
				// snapshot changes too, so updateStatusFlag sees no difference, and the redraw
				// happens here only when the value actually changed.
				if(result){
					if(hideRecoveryFlag != null && hideRecoveryFlag.getValue() == 1){
						hideRecoveryFlag.setValue(0);
						wrapper.setStatusFlag(hideRecoveryFlag);
						hasChanged = true;
					}
				}else{
					if(hideRecoveryFlag != null && hideRecoveryFlag.getValue() == 0){
						hideRecoveryFlag.setValue(1);
						wrapper.setStatusFlag(hideRecoveryFlag);
						hasChanged = true;
					}
				}
			} catch (Exception e) {
			}

			if(hasChanged){
				drawGui();
			}
		}
	}

	/**
	 * Downloads a module apk from params url, package name and version; the result is the file
	 * name on success, "" when the download reports failure, and null when it returns null, throws
	 * or gets no params.
	 */
	private class DownloadAsync extends AsyncTask<String, Void,String> 
	{
		
		private String pkgName;
		
		@Override
		protected void onPreExecute()
		{
						
			Toast.makeText(MainActivity.this, R.string.upd_download_app_message, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			try 
			{
				if(params != null && params.length > 0)
				{
					String url = params[0];
					String newVersion = null;
					// Package name and version are optional positions; missing ones stay null.
					if(params.length > 1)
						pkgName = params[1];
					if(params.length > 2)
						newVersion = params[2];
					// The file name is the text after the last slash of the URL.
					String s = url.substring(url.lastIndexOf("/")+1, url.length());					
					Boolean result = GenericUtils.downloadFile(url, MainActivity.this, pkgName, newVersion);
					if(result == null)
						return null;
					if(!result)
						s = "";
					return s;
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String filename) 
		{
			
			if(filename != null) {
				// Any non-null result clears the DOWNLOAD_IN_PROGRESS_ preference for the package,
				// then installs the file or shows an error toast on "".
				sharedPreferences.edit().remove("DOWNLOAD_IN_PROGRESS_"+pkgName).commit();
				
				if(!filename.equals(""))
					GenericUtils.installApk(filename, MainActivity.this, false);
				else
					Toast.makeText(MainActivity.this, R.string.upd_download_app_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void clickAction(int position)
	{
		PackageManager pm=getPackageManager();
		Intent intent = new Intent();
		// position indexes the items of the current level, and checkType decides which branch
		// handles the item.
		final InterfaceMenuItem menuItem = (InterfaceMenuItem) interfaceParser.getMenuItems(currentFather).get(position);
		ItemType type = checkType(menuItem);
		// **** WEBVIEW ****
		if(type == ItemType.WEBVIEW)
		{

			// Opens the URL inside the app and reports the click to the engine as feedback XML.
			String url = menuItem.getBrowser().getParamByName("url").getInterTagValue().trim();
			intent = new Intent(MainActivity.this, WebContentActivity.class);
			intent.putExtra("URL", url);
			startActivity(intent);

			String xmlFeedback = DMUtils.composeFeedbackXml(menuItem);
			bridge.sendFeedbackData(xmlFeedback);
		}
		// **** BROWSER ****
		else
			if(type == ItemType.BROWSER)
			{
				// An empty URL shows dialog 2 instead of starting a viewer.
				if(menuItem.getBrowser().getParamByName("url").getInterTagValue().trim().compareTo("")==0)
				{
					showMyDialog(2);
				}
				else
				{		
					Uri u = Uri.parse(menuItem.getBrowser().getParamByName("url").getInterTagValue().trim());

					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(u);

					startActivity(intent);

					String xmlFeedback = DMUtils.composeFeedbackXml(menuItem);
					bridge.sendFeedbackData(xmlFeedback);
				}
			}
			// **** OPTIONS ****
			else
				if(type == ItemType.OPTIONS)
				{
					// Only an embedded item named "Options", in any case, opens settings.
					if(menuItem.getEmbedded().getName().compareToIgnoreCase("Options")==0)
					{
						openSettings(null);

						String xmlFeedback = DMUtils.composeFeedbackXml(menuItem);
						bridge.sendFeedbackData(xmlFeedback);
					}
				}
				// **** MENU'S VOICE ****
				else
					if(type == ItemType.MENU_VOICE)
					{
						// A menu voice opens a submenu: it becomes the current level, its theme is
						// loaded and the gallery is redrawn.
						currentFather = menuItem.getId();
						themeParser = getRightTheme(interfaceParser.getMenuItem(currentFather).getThemeId());
						drawGui();
					}
					// module without download
					else
						if(type == ItemType.THIRDPARTY_MODULE){	

							// A module without an apk URL is launched directly; a missing activity
							// shows the not-available dialog.
							if(menuItem.getModule() != null && menuItem.getModule().getUrl() != null)
							{	
								try{	

									intent.putExtra("service_id_key", menuItem.getService());

									String xmlFeedback = DMUtils.startModule(MainActivity.this, menuItem, intent);
									bridge.sendFeedbackData(xmlFeedback);
								}
								catch(ActivityNotFoundException exc){
									AlertDialog.Builder builder = new AlertDialog.Builder(this);
									builder.setIcon(R.drawable.icon)
									.setTitle(getResources().getString(R.string.feature_not_available_title))
									.setMessage(getResources().getString(R.string.feature_not_available_message))
									.setCancelable(false)
									.setNeutralButton(getResources().getString(R.string.close),
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									})
									.show();

									exc.printStackTrace();
								}catch (Exception e) {
									e.printStackTrace();
								}

							}
						}
						// module with download
						else
							if(type == ItemType.MODULE){
								// For apk modules: an installed version at least as new as the
								// menu's launches at once; an older one prompts at most once every
								// 432000000 ms (5 × 86,400,000, five days) per user; without an
								// installed copy it downloads, or shows dialog 5 when offline.
								// Example: asked on day 0 and clicked on day 3, the old version
								// simply launches.
								try{
									String urlValue="";
									
									try{
										urlValue = menuItem.getModule().getUrl().trim();
									}
									catch (Exception e) {
										e.printStackTrace();
									}

									final String url = urlValue;
									InterfaceModule module = menuItem.getModule();
									
									// A menu module without a package_name param throws here and
									// shows the not-available dialog from the outer catch.
									final String moduleName = module.getParamByName("package_name").getInterTagValue();
									final String stringVersion = module.getVersion();									
									double onMenuVersion = GenericUtils.parseVersion(stringVersion);
									
									PackageInfo pi = GenericUtils.getModuleIinfo(pm, moduleName);
									
									if (pi != null){
										Log.i(TAG, "MODULE  " + moduleName + " FOUND!");									
										if(GenericUtils.parseVersion(pi.versionName) >= onMenuVersion){
											try
											{
												intent.putExtra("service_id_key", menuItem.getService());
												
												String xmlFeedback = DMUtils.startModule(MainActivity.this, menuItem, intent);
												bridge.sendFeedbackData(xmlFeedback);
											} 
											catch (Exception e)
											{
												e.printStackTrace();
											}
										}else if(getLastUpdateQuestionTime(moduleName)+432000000L < System.currentTimeMillis()){
									
											// The time is saved before asking, so even a declined
											// prompt suppresses the next one for five days.
											setLastUpdateQuestionTime(moduleName, System.currentTimeMillis());
									
											// Offline, the installed older version is launched
											// without offering a download.
											if(!GenericUtils.isNetworkAvailable(instance, false)){
												try {
													String xmlFeedback = DMUtils.startModule(MainActivity.this, menuItem, new Intent());
													bridge.sendFeedbackData(xmlFeedback);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
											else{
												
												// Users with ENTER_OPERATING_SYSTEM choose between
												// downloading now and launching the old version;
												// others are told to contact the installer and the
												// old version launches when they close the dialog.
												if(hasUpdatePermissions()){
												
													AlertDialog updatePrompt= new AlertDialog.Builder(MainActivity.this)
													.setIcon(R.drawable.icon)
													.setTitle(getResources().getString(R.string.app_update_title))
													.setMessage(getResources().getString(R.string.app_update_message))
													.setPositiveButton(getResources().getString(R.string.ok),	new DialogInterface.OnClickListener() 
													{
														public void onClick(DialogInterface dlg, int sumthin)
														{
															new DownloadAsync().execute( new String[]{url, moduleName, stringVersion});
														}
													})
													.setNegativeButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() 
													{
														public void onClick(DialogInterface dlg, int sumthin)
														{
															try {
																String xmlFeedback = DMUtils.startModule(MainActivity.this, menuItem, new Intent());
																bridge.sendFeedbackData(xmlFeedback);
															} catch (Exception e) {
																e.printStackTrace();
															}
															dlg.dismiss();
														}
													})
													.show();
												}else{
													
													AlertDialog.Builder builder = new AlertDialog.Builder(this);
													builder.setIcon(R.drawable.icon)
													.setTitle(getResources().getString(R.string.feature_not_available_title))
													.setMessage(getResources().getString(R.string.contact_your_installer))
													.setCancelable(false)
													.setNeutralButton(getResources().getString(R.string.close),
															new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dlg, int sumthin) {
															
															try {
																String xmlFeedback = DMUtils.startModule(MainActivity.this, menuItem, new Intent());
																bridge.sendFeedbackData(xmlFeedback);
															} catch (Exception e) {
																e.printStackTrace();
															}
															dlg.dismiss();
															
														}
													})
													.show();
												}
											}										
									
										}else{
										
											try {
												String xmlFeedback = DMUtils.startModule(MainActivity.this, menuItem, new Intent());
												bridge.sendFeedbackData(xmlFeedback);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									
									}
									else{
										if(!GenericUtils.isNetworkAvailable(instance, false)){
											showMyDialog(5);
										}
										else
										{
											new DownloadAsync().execute( new String[]{url, moduleName, stringVersion});
										}
									}
								} catch (Exception e) {
									// Any failure in this branch shows the feature-not-available
									// dialog after printing the error.
									e.printStackTrace();
								
									AlertDialog.Builder builder = new AlertDialog.Builder(this);
									builder.setIcon(R.drawable.icon)
									.setTitle(getResources().getString(R.string.feature_not_available_title))
									.setMessage(getResources().getString(R.string.feature_not_available_message))
									.setCancelable(false)
									.setNeutralButton(getResources().getString(R.string.close),
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									})
									.show();
								}
							}
	}
	

	private ItemType checkType(InterfaceMenuItem menuItem){
			if (menuItem.getModule() != null && menuItem.getBrowser() == null && menuItem.getEmbedded() == null){

				String urlStr=menuItem.getModule().getUrl();
					// The item is typed by which of module, browser and embedded is set: only a
					// module gives MODULE when its URL ends in ".apk" in any case and
					// THIRDPARTY_MODULE otherwise, only a browser gives BROWSER, only an embedded
					// item gives OPTIONS, and none gives MENU_VOICE.
					if(urlStr == null || urlStr ==null || urlStr.length()==0 || ! (menuItem.getModule().getUrl().toLowerCase().endsWith(".apk")))
						return ItemType.THIRDPARTY_MODULE;
					else
						return ItemType.MODULE;
			}
			else
				if (menuItem.getModule() == null && menuItem.getBrowser() != null && menuItem.getEmbedded() == null)
					return ItemType.BROWSER;
				else
					if (menuItem.getModule() == null && menuItem.getBrowser() == null && menuItem.getEmbedded() != null)
						return ItemType.OPTIONS;
					else
						if (menuItem.getModule() == null && menuItem.getBrowser() == null && menuItem.getEmbedded() == null)
							return ItemType.MENU_VOICE;
		// Items with more than one of the three set are UNKNOWN, and clickAction has no branch for
		// them, so the click does nothing.
		return ItemType.UNKNOWN;
	}

	/**
	 * Result of checkType used by clickAction to pick how a menu item opens.
	 */
	public static enum ItemType
	{
		BROWSER, WEBVIEW, MODULE, THIRDPARTY_MODULE, MENU_VOICE, OPTIONS, UNKNOWN;
	}
	
}
