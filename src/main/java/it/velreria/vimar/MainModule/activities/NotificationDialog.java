/*
 * Builds and shows the app's modal dialogs from a numeric type code. The static showDialog creates
 * a fragment that holds the caller's context, instance-list parser and registration flag. It
 * stores the type in the fragment's arguments and commits it with state loss allowed. When the
 * framework asks for the dialog, onCreateDialog reads the type back and builds an AlertDialog or a
 * custom-layout Dialog. Its buttons dismiss it, open the ethernet settings screen, restart the
 * app, or post messages to MainActivity's singleton. The first-install type also writes the
 * database, default user, settings, input method and system locale.
 */
package it.velreria.vimar.MainModule.activities;

import android.app.Activity;
import android.app.ActivityManagerNative;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.IActivityManager;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import it.velreria.vimar.MainModule.MainApplication;
import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.MainModule.repository.DataBaseInstaller;
import it.velreria.vimar.dmengine.main.sdk.libcore.dataclasses.InstanceListElement;
import it.velreria.vimar.dmengine.main.sdk.libcore.parsers.InstanceListParser;
import it.velreria.vimar.lib.beans.SettingItemDTO;
import it.velreria.vimar.lib.beans.UserDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.DBConstants;
import it.velreria.vimar.lib.model.VimarConstants;
import it.velreria.vimar.settings.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NotificationDialog extends DialogFragment {

	private static final String TAG = NotificationDialog.class.getSimpleName();
	
	/**
	 * Each type code selects one case in onCreateDialog and, as decimal text, becomes the fragment
	 * tag in showDialog.
	 */
	public final static int DIALOG_ACTIVATION_ERROR					= 0;
	public final static int DIALOG_FEATURE_NOT_AVAILABLE			= 1;
	public final static int DIALOG_EMPTY_ADDRESS					= 2;
	public final static int DIALOG_QUIT								= 3;
	public final static int DIALOG_RESTART							= 4;
	public final static int DIALOG_NO_NETWORK_CONTINUE_OR_CONFIGURE	= 5;
	public final static int DIALOG_NO_INSTANCE_CHOOSEN				= 6;
	public final static int DIALOG_HANDLE_DISCLAIMER				= 7;
	public final static int DIALOG_FIRST_INSTALL					= 8;
	public final static int DIALOG_NO_NETWORK_OFFLINE_MODE			= 9;
	public final static int DIALOG_CLOSE = 103;
	public final static int DIALOG_BADCODE = 104;
	/**
	 * Supplies the entries for DIALOG_SHOW_INSTANCE_LIST. It is set by the constructor, or from
	 * MainActivity's static parser when the framework recreates the fragment.
	 */
	private InstanceListParser instanceListParser;
	private boolean registrationCodeRequired;
	public static final int DIALOG_SHOW_INSTANCE_LIST = 102;
	public static final int DIALOG_TYPE_REGISTRATION_CODE = 101;
	 int disclaimerVersion = 0;
	 boolean  atBottom = false;
		
		/**
		 * Written by showDialog and cleared by onDestroy. Code elsewhere can reach the current
		 * dialog through it.
		 */
		static NotificationDialog dialogFragment;
		 
		/**
		 * The package-private constructor carries the context and parser in fields. The type goes
		 * into the arguments Bundle, which the framework keeps across recreation.
		 * setCancelable(false) makes the back key and outside touches leave the dialog open.
		 */
		private static NotificationDialog newInstance(Context context, InstanceListParser iParser, boolean isRegistrationCodeRequired, int type) {
			NotificationDialog f = new NotificationDialog(context,iParser,isRegistrationCodeRequired);

	        Bundle args = new Bundle();
	        args.putInt("type", type);

	        f.setArguments(args);
	        f.setCancelable(false);

	        return f;
	    }
		/**
		 * context must be an Activity, or the cast throws ClassCastException. The tag is the type
		 * as text, so DIALOG_RESTART is added under the tag "4".
		 */
		public static void showDialog(Context context, InstanceListParser iParser, boolean isRegistrationCodeRequired, int type){
			FragmentManager fm = ((Activity)context).getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			
			// Only the most recently shown dialog is kept in this static field, until it is destroyed.
			dialogFragment = NotificationDialog.newInstance(context,iParser,isRegistrationCodeRequired,type);
		    dialogFragment.show(ft, ""+type);
		}

	
	
		/**
		 * Commits with commitAllowingStateLoss rather than commit. Showing the dialog after the
		 * activity has saved its state therefore does not throw IllegalStateException, but the
		 * dialog may be missing once that state is restored. Returns the commit identifier.
		 */
		@Override
		public int show(FragmentTransaction transaction, String tag) {
		
			transaction.add(this, tag);
			return transaction.commitAllowingStateLoss();
			
			
		}

		/**
		 * Same approach as the overload above, but it opens its own transaction from the manager
		 * and discards the commit identifier.
		 */
		@Override
		public void show(FragmentManager manager, String tag) {
			
			FragmentTransaction ft = manager.beginTransaction();
			ft.add(this, tag);
			ft.commitAllowingStateLoss();
			
			
		 }

		/**
		 * The framework calls this no-argument constructor when it recreates the fragment. context
		 * and instanceListParser are then null, and onCreateDialog fills them in.
		 */
		public NotificationDialog() {
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// The identity check means destroying an older dialog does not clear the reference to
			// a newer one that showDialog has since stored.
			if (dialogFragment == this) {
				dialogFragment = null;
			}
		}

		/**
		 * Used only by newInstance. The values live in plain fields, so they are lost if the
		 * framework recreates the fragment.
		 */
		NotificationDialog(Context context, InstanceListParser iParser, boolean isRegistrationCodeRequired) {
			this.context = context;
			this.instanceListParser = iParser;
			this.registrationCodeRequired = isRegistrationCodeRequired;
		}
		
		/**
		 * Copy of the "type" argument, read again on every onCreateDialog call.
		 */
		private int type;
		/**
		 * Returned by onCreateDialog. Button handlers call the fragment's dismiss(), which removes
		 * the fragment together with this dialog.
		 */
		private Dialog dialog;
		private Context context;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			// The type is taken from the arguments rather than a field because the arguments
			// survive recreation and fields do not.
			type = getArguments().getInt("type");
			// A null context shows the fragment came through the no-argument constructor, so both
			// the host activity and the shared parser are filled in here.
			if (context == null) {
				context = getActivity();
				instanceListParser = MainActivity.instanceListParser;
			}
			
			switch(type) {
			case DIALOG_ACTIVATION_ERROR:
				dialog = new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle(
						getResources().getString(R.string.activation_problem_title)).setMessage(
						getResources().getString(R.string.activation_problem_message)).setCancelable(
						false).setNegativeButton(getResources().getString(R.string.close),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dismiss(); /* cancel */
							}
						}).create();
				break;

			// The "yes" handler dismisses the fragment. The "no" handler does nothing itself, and
			// AlertDialog closes its window after any button's listener returns.
			case DIALOG_QUIT:
				dialog = new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle(
				getResources().getString(R.string.quit_title)).setMessage(
				getResources().getString(R.string.quit_message)).setPositiveButton(getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg, int which) {
								dismiss(); 
							}
						})
				.setNegativeButton(getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg, int which) {
								return; /* cancel */
							}
						}).create();
				break;
				
			case DIALOG_NO_NETWORK_CONTINUE_OR_CONFIGURE:
				dialog = new AlertDialog.Builder(context)
						.setIcon(R.drawable.icon)
						.setTitle(
								getResources().getString(R.string.no_network_title))
						.setMessage(
								getResources().getString(R.string.no_network_message))
						.setPositiveButton(
								getResources().getString(R.string.continue_label),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dismiss();
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.configure),
								new DialogInterface.OnClickListener() {
									// Starts the ethernet settings activity by explicit package
									// and class name, without dismissing this dialog first.
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent();
										intent.setClassName(VimarConstants.ETHERNET_SETTINGS_PACKAGE, VimarConstants.ETHERNET_SETTINGS_CLASS);
										startActivity(intent);
									}
								}).setCancelable(true).create();
				break;
				
			case DIALOG_NO_NETWORK_OFFLINE_MODE:
				dialog = new AlertDialog.Builder(context)
						.setIcon(R.drawable.icon)
						.setTitle(
								getResources().getString(R.string.no_network_title))
						.setMessage(
								getResources().getString(R.string.network_connection_is_required_for_device_activation))
						.setPositiveButton(
								getResources().getString(R.string.configure),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg, int which) {
										Intent intent = new Intent();
										intent.setClassName(VimarConstants.ETHERNET_SETTINGS_PACKAGE, VimarConstants.ETHERNET_SETTINGS_CLASS);
										startActivity(intent);
										// After opening network settings, it queues a restart
										// prompt through the static helper. That call replaces the
										// stored dialogFragment with the new dialog.
										showDialog(context, MainActivity.instanceListParser, MainActivity.getInstance().registrationCodeRequired, DIALOG_RESTART);
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.offline_mode),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {										
										 
										// The two try blocks are independent. If persisting the
										// offline flag fails, the error is only logged and offline
										// start-up is still attempted.
										try{
											MainActivity.getInstance().offlineFlag.setValue(1);
											ContentDataWrapper cdw = new ContentDataWrapper(context);
											cdw.setSystemFlag(MainActivity.getInstance().offlineFlag);
										}catch (Exception e) {
											Log.e(TAG, e.getMessage());
										}
										try{
												Log.w(TAG, "GET INTERFACE");
										        // The interface parser must be loaded first, because
										        // the theme lookup on the next step reads its menu
										        // theme id.
										        MainActivity.getInstance().interfaceParser = MainApplication.repository.getInterfaceParser();
										        
										        Log.w(TAG, "GET THEME");
										        MainActivity.getInstance().themeParser = MainActivity.getInstance().getRightTheme(MainActivity.getInstance().interfaceParser.getMenuThemeId());
										        
										        // The splash progress dialog may be absent or
										        // already closed. Any exception from dismissing it
										        // is swallowed, so startUp still runs.
										        try{
													MainActivity.getInstance().progressSplashDialog.dismiss();
										    	}catch (Exception e) {}
										        
										        /* DRAWING GUI */
										        Log.w(TAG, "DRAWING GUI");
										        MainActivity.getInstance().startUp();
										        
										}catch (Exception e) {
											Log.e(TAG, "Offline mode start-up failed", e);
										}
									}
								}).setCancelable(false).create();
				break;
				
			case DIALOG_RESTART:
				dialog = new AlertDialog.Builder(context)
				.setIcon(R.drawable.icon)
				.setTitle(
						getResources().getString(R.string.application_restart_is_required))
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg, int which) {
								// Restart is the only way out of this dialog, since both the
								// builder and the fragment are non-cancelable.
								MainActivity.getInstance().restart();
							}
						}).setCancelable(false).create();
				
		break;
			case DIALOG_BADCODE:
				
				break;
			case DIALOG_CLOSE:
				
				break;
			case DIALOG_EMPTY_ADDRESS:
				
				// Has no title or icon. The neutral button's handler does nothing, and AlertDialog
				// closes the window after the click.
				dialog = new AlertDialog.Builder(context)
						.setMessage(
								getResources().getString(R.string.empty_address))
						.setNeutralButton(
								getResources().getString(R.string.close),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg, int which) {
										return; /* cancel */
									}
								}).create();
				break;

			case DIALOG_FEATURE_NOT_AVAILABLE:
				dialog = new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle(
						getResources().getString(R.string.feature_not_available_title)).setMessage(
						getResources().getString(R.string.feature_not_available_message)).setCancelable(
						false).setNegativeButton(getResources().getString(R.string.close),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dismiss(); /* cancel */
							}
						}).show();
				break;
			case DIALOG_NO_INSTANCE_CHOOSEN:
				dialog = new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle(
						getResources().getString(R.string.no_instance_choose_title)).setMessage(
						getResources().getString(R.string.no_instance_choose_message)).setCancelable(
						false).setNegativeButton(getResources().getString(R.string.close),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dismiss(); /* cancel */
							}
						}).setCancelable(false).create();
				break;
			case DIALOG_FIRST_INSTALL:
				// The default user's current name pre-fills the text field. Its label and username
				// are the old values that the accept handler replaces.
				ContentDataWrapper cdw = new ContentDataWrapper(context);
				UserDTO defaultUSer =  cdw.getDefaultUser();
				
				// Searches the installed input methods for the Pinyin IME by its component id. The
				// result is copied into a final local so the accept listener can read it.
				InputMethodManager inputManager = (InputMethodManager) MainActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
				List<InputMethodInfo> infoList = inputManager.getInputMethodList();
				boolean tmp_has_chinese_keyboard = false;
				
				for(InputMethodInfo info : infoList){
					if(info.getId().equals("com.android.inputmethod.pinyin/.PinyinIME")){
						tmp_has_chinese_keyboard = true;
						break;
					}
				}
				final boolean has_chinese_keyboard = tmp_has_chinese_keyboard;
					
				LayoutInflater mInflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = mInflater.inflate(R.layout.settings_first_install_layout, null);
				
				final RelativeLayout myLayout = (RelativeLayout) view.findViewById(R.id.first_install_layout);
				final EditText userName = (EditText) view.findViewById( R.id.defaultUsername);

				userName.setText(defaultUSer.getUsername());
/* Spinner */
				String[] languages = new String[VimarConstants.LANGUAGES.length];
				
				// j always equals i, so display names follow the order of
				// VimarConstants.LANGUAGES. Spinner position i later maps back to LANGUAGES[i].
				for (int i=0, j=0; i < VimarConstants.LANGUAGES.length; i++) {
					languages[j++] = VimarConstants.LANGUAGES[i].getDisplayLanguage();
				}
				int SELECTED = -1;
				
				// Read now and updated in the accept handler, only when a locale change is applied
				// and the setting exists.
				SettingItemDTO localeSetting = cdw.getSettingByName(DBConstants.LOCAL_SETTINGS_LOCALE);
				
				// Keeps the last index whose display name matches the device default, or -1 if
				// none matches. Example: if the default shows as "English" and that name sits at
				// index 2, SELECTED becomes 2.
				for(int i = 0; i < languages.length; i++) {
					Log.i("getDisplayLanguage", i+") "+languages[i]+" =? "
							+Locale.getDefault().getDisplayLanguage()+" =? "
							+Locale.getDefault().getLanguage());
					if (languages[i].equals(Locale.getDefault().getDisplayLanguage())) {
						SELECTED = i;
						Log.e("SELECTED VALUE","SELECTED VALUE = "+SELECTED);
					}
				}
				Log.e(TAG, "SELECTED = "+SELECTED);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, languages);
				Spinner spinner = (Spinner) view.findViewById(R.id.languageSpinner);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        spinner.setAdapter(adapter);
		        spinner.setSelection(SELECTED);
/* Spinner */
		        
/* Dialog */
		        	Dialog my_dialog = new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle(
							getResources().getString(R.string.first_install_title)).setView(
							myLayout).setCancelable(
							false).create();
		        // The builder has no buttons; the layout's own Cancel and Accept buttons drive
		        // this dialog.
		        this.dialog = my_dialog;
/* BUTTONS */
/* CANCEL */
		        final Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		        // Cancel undoes first-time setup by removing the disclaimer acceptance and
		        // dropping the repository, then restarts the app. It does not dismiss the dialog
		        // itself.
		        btnCancel.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						MainApplication.repository.removeDisclaimerAccept();
						MainApplication.repository.dropRepository();
						MainActivity.getInstance().restart();
					}
		        	
		        });
/* ACCEPT */
		        final ContentDataWrapper cdw_confirm = cdw;
		        final UserDTO defaultUSer_confirm =  defaultUSer;
		        final Button btnAccept = (Button) view.findViewById(R.id.btnAccept);
				btnAccept.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Log.e(TAG,"-------------------------------------------");
						Log.e(TAG," INSTALL LOCAL DB ");
						Log.e(TAG,"-------------------------------------------");
						// The database is created before any user edits. A failed copy is only
						// logged, and the edits below still run against whatever database exists.
						DataBaseInstaller dbInstalller = new DataBaseInstaller(context);
						try {
							dbInstalller.createDataBase();
							Log.w(TAG, "DATABASE COPYED");
						}catch (Exception e) {
							Log.e(TAG, "DATABASE COPY ERROR :: "+e.getMessage());
						}
						// Disabled at once, so the button cannot start the install again while the
						// dialog is still showing.
						btnAccept.setEnabled(false);
						// With an empty name, nothing below runs, so the first-init flag stays
						// unset. The dialog is simply dismissed.
						if(userName.getText().toString().length()>0){
							cdw_confirm.changeUserLabel(defaultUSer_confirm.getLabel(), userName.getText().toString());
							cdw_confirm.changeUsername(defaultUSer_confirm.getUsername(), userName.getText().toString());
							
							SettingItemDTO vts10NameSetting = null;
							// Calling toString() throws when the lookup returned null, and the
							// catch swallows it. The check below then updates an existing setting
							// that has a value. Otherwise it inserts a new one holding the typed
							// name under a net-settings category.
							try{
								vts10NameSetting = cdw_confirm.getSettingByName(DBConstants.NET_SETTINGS_VTS10_NAME);
								vts10NameSetting.toString();
							}catch (Exception e) {}

							if (vts10NameSetting!=null && vts10NameSetting.getValue()!=null) {
								vts10NameSetting.setValue(userName.getText().toString());
								cdw_confirm.updateSettings(vts10NameSetting);
							} else {
								SettingItemDTO vts10NameSetting_local = new SettingItemDTO(
										DBConstants.NET_SETTINGS_VTS10_NAME, userName.getText().toString(), "SETIING_NET");
								cdw_confirm.addSettings(vts10NameSetting_local);
							}
							
							// Set after the user and name are saved but before the locale work, so
							// a failure there does not leave first-time setup undone.
							cdw_confirm.setFirstInitDone();
							
							try{
								// Reads and changes the system-wide configuration through
								// ActivityManagerNative. Any exception in this block is printed,
								// and the dialog is still dismissed below.
								IActivityManager am = ActivityManagerNative.getDefault();
								Configuration config = am.getConfiguration();
								if (config == null) {
								    config = new Configuration();
								}
							// The spinner position indexes LANGUAGES directly, matching how the
							// names were built above.
							config.locale = Utils.getLocaleByLang(VimarConstants.LANGUAGES[spinner.getSelectedItemPosition()].getLanguage());

							// Chinese with the Pinyin IME installed makes Pinyin the default and
							// only enabled input method. Otherwise the Latin IME is forced unless
							// it is already the default. Example: choosing Chinese on a device
							// without Pinyin takes the Latin branch.
							if (config.locale.getLanguage().equals("zh") && has_chinese_keyboard){
								Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.android.inputmethod.pinyin/.PinyinIME");
								Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, "com.android.inputmethod.pinyin/.PinyinIME");
							} else {
								if(!"com.android.inputmethod.latin/.LatinIME".equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD))){
								Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.android.inputmethod.latin/.LatinIME");
								Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, "com.android.inputmethod.latin/.LatinIME");
								}
							}
							
							// If the chosen language is in NOT_LATIN_LANGUAGES, the passwords of
							// two fixed accounts are set to fixed values. The break stops after
							// the first match.
							for(int i=0;i<VimarConstants.NOT_LATIN_LANGUAGES.length;i++) {
								if(config.locale.getLanguage().equals(VimarConstants.NOT_LATIN_LANGUAGES[i].getLanguage())) {
										cdw_confirm.changeUserPassword("administrator", "12345");
										cdw_confirm.changeUserPassword("installer", "67890");
										break;
								}
							}
							
							// Only a language that differs from the current default is stored and
							// pushed as a new system configuration, marked as set by the user. In
							// the else case no configuration change happens, so the GUI is started
							// here directly.
							if(!config.locale.getDisplayLanguage().equals(Locale.getDefault().getDisplayLanguage())) {
								config.userSetLocale = true;
								if (localeSetting != null) {
									localeSetting.setValue(config.locale.getLanguage());
									cdw_confirm.updateSettings(localeSetting);
								}
							    am.updateConfiguration(config);
							    // Trigger the dirty bit for the Settings Provider.
							    BackupManager.dataChanged("com.android.providers.settings");
							} else {
								MainActivity.getInstance().startUp();
							}
							}catch (Exception e) {
								e.printStackTrace();
							}
							
						}
						// Runs on every path through the handler, including an empty name and
						// exceptions caught in the locale block.
						dismiss();
					}
				});
		        break;
		        
			case DIALOG_TYPE_REGISTRATION_CODE:
				// A plain Dialog with a custom layout. Its OK and Cancel buttons are looked up
				// inside it.
				dialog = new Dialog(context);
				dialog.setContentView(R.layout.custom_dialog_registration_code);
		        dialog.setTitle(R.string.user_action_required);
		        Button okButton2 = (Button) dialog.findViewById(R.id.OkButton);
		        Button cancelButton2 = (Button) dialog.findViewById(R.id.CancelButton);
		        final EditText editText_registration_code = (EditText) dialog.findViewById(R.id.edit_text_1);
		        
		        okButton2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The trimmed text decides the outcome. Non-empty text dismisses the
						// dialog and asks MainActivity to check the code. Empty or blank input
						// dismisses it and sends the quit message instead. Example: "  AB12 " is
						// sent as "AB12".
						if (editText_registration_code.getText().toString().trim().length()!= 0) {
							String registrationCode = "" + editText_registration_code.getText().toString().trim();
							dismiss();
							MainActivity.getInstance().notifyMessage(MainActivity.InternalMessages.DO_CHECK_REGISTRATION.ordinal(), 0, 0, registrationCode);
						} else {
							dismiss();
							MainActivity.getInstance().notifyMessage(MainActivity.InternalMessages.DO_QUIT.ordinal(), 0, 0, null);
						}
					}
				});
		        
		        // Cancel posts the quit message without dismissing the dialog.
		        cancelButton2.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						MainActivity.getInstance().notifyMessage(MainActivity.InternalMessages.DO_QUIT.ordinal(), 0, 0, null);
					}
				});
					        
		        break;
			case DIALOG_HANDLE_DISCLAIMER:
				break;	        
			case DIALOG_SHOW_INSTANCE_LIST:
				// getInstances() is read once. The same list fills the adapter and resolves the
				// checked row, so both stay in step.
				ArrayList<InstanceListElement> list = instanceListParser.getInstances();
				for (int i = 0; i < list.size(); i++) {
					Log.i(TAG, list.get(i).getName() + "-" + list.get(i).getCode());
				}
				dialog = new Dialog(context);
				dialog.setContentView(R.layout.custom_dialog_instance_list);
		        dialog.setTitle(R.string.instance_list_title);
		        dialog.setCancelable(false);
		        dialog.setCanceledOnTouchOutside(false);
		        
		        // Returning true for KEYCODE_BACK consumes the back key on top of
		        // setCancelable(false). Every other key is passed on unhandled.
		        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
		            @Override
		            public boolean onKey(DialogInterface dialog, int key_code, KeyEvent key_event) {
		                Log.e(TAG, "KEY_CODE: " + key_code);
		                if (key_code == KeyEvent.KEYCODE_BACK) {                	
		                	Log.e(TAG, "BACK_PRESSED");
		                }
		                return (key_code == KeyEvent.KEYCODE_BACK);
		            }
		        });
		        
		        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
				final ListView instanceListView = (ListView) dialog.findViewById(R.id.instanceListView);
				// Single-choice mode lets getCheckedItemPosition report the selected row to the OK
				// button.
				instanceListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				ArrayAdapter<String> menuListAdapter = new ArrayAdapter<String>(context,
						android.R.layout.simple_list_item_single_choice);

				// Rows are added in list order, so a checked position indexes the same element in
				// list.
				for (InstanceListElement instanceListElement : list) {
					menuListAdapter.add(instanceListElement.getName());
				}
				instanceListView.setAdapter(menuListAdapter);
				btnOk.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Pressing OK with no row checked does nothing and leaves the dialog open.
						// Otherwise it sends the chosen instance's code to MainActivity, then
						// dismisses.
						if (instanceListView.getCheckedItemPosition() != ListView.INVALID_POSITION) {
							int index = instanceListView.getCheckedItemPosition();
							InstanceListElement instanceListElement = list.get(index);
							String instanceCode = instanceListElement.getCode();
							MainActivity.getInstance().notifyMessage(MainActivity.InternalMessages.UPDATE_INSTANCE.ordinal(), 0, 0, instanceCode);
							dismiss();
						}
					}
				});
				break;
			}
			// For the cases that set nothing, this returns the value the dialog field already
			// held.
			return dialog;
		}
	}
