/*
 * Settings page that lists pending updates for the main application and for modules, and lets a
 * user with the entryphone install policy pick an APK from the SD card and install it. The
 * constructor inflates the layout, hides the SD install rows for users without that policy, and
 * routes the browse, confirm and cancel buttons to onClick. Each call to resume rebuilds the
 * update buttons from settings rows read through ContentDataWrapper. Module buttons download the
 * package in an AsyncTask, clear the matching "DOWNLOAD_IN_PROGRESS_" preference key, and pass the
 * file to GenericUtils.installApk. In the SD flow, browse must accept a file before confirm and
 * cancel are enabled.
 */
package it.velreria.vimar.settings.layouts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.velreria.vimar.MainModule.MainApplication;
import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.MainModule.activities.MainActivity;
import it.velreria.vimar.MainModule.activities.NotificationDialog;
import it.velreria.vimar.MainModule.utils.GenericUtils;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceMenuItem;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceModule;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceParam;
import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.InterfaceParser;
import it.velreria.vimar.lib.beans.SettingItemDTO;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.VimarCommonUtils;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.utils.FileBrowserDialog;

import java.io.File;
import java.util.ArrayList;

public class UpdateAppsLayout extends SwitchableLayout implements View.OnClickListener {

	private Context context ;
	private LayoutInflater inflater;
	private LinearLayout layout;
	
	private Button buttonBrowse;
	private TextView pathTextView;
	private Button buttonConfirm;
	private Button buttonCancel;
	private LinearLayout updatesContainer;
	private PackageManager pm;
	private Button buttonCheckUpdate;
	/**
	 * Supplies both the update rows read in resume and the SDCARD status flag checked by browse.
	 */
	private ContentDataWrapper wrapper;
	private StatusFlagDTO sdCardFlag;
	private SharedPreferences sharedPreferences;
	/**
	 * Kept as a field so the browser's own click listener can read its current path and dismiss
	 * it.
	 */
	private FileBrowserDialog dialog;
	private InterfaceParser interfaceParser;
	
	
	public UpdateAppsLayout(Context context) {
		super(context);

		this.context = context;
		this.pm = context.getPackageManager();
		this.wrapper = new ContentDataWrapper(context);
		this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		layout = (LinearLayout) inflater.inflate(R.layout.settings_update_apps_layout, this);
		
		LinearLayout install_from_sd_layout = (LinearLayout) layout.findViewById(R.id.install_from_sd_layout);
		RelativeLayout selected_apk_txt_layout = (RelativeLayout) layout.findViewById(R.id.selected_apk_txt_layout);
		
		// Users without the entryphone install policy never see the browse and path rows, so the
		// SD install flow is unreachable for them.
		if(VimarSettingsActivity.getInstance().hasPolicy(context.getString(R.string.policy_install_entryphone))) {
			install_from_sd_layout.setVisibility(View.VISIBLE);
			selected_apk_txt_layout.setVisibility(View.VISIBLE);
		}
		else {
			install_from_sd_layout.setVisibility(View.GONE);
			selected_apk_txt_layout.setVisibility(View.GONE);
		}

		buttonBrowse = (Button) layout.findViewById(R.id.buttonBrowse);
		buttonBrowse.setOnClickListener(this);
		
		pathTextView = (TextView) layout.findViewById(R.id.pathTextView);		
		pathTextView.setText("");

		buttonConfirm = (Button) layout.findViewById(R.id.buttonConfirm);
		buttonConfirm.setOnClickListener(this);
		// Confirm and cancel stay disabled until browse accepts a valid APK, so confirm never runs
		// with an empty path from the normal flow.
		buttonConfirm.setEnabled(false);
		buttonCancel = (Button) layout.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(this);
		buttonCancel.setEnabled(false);

		buttonCheckUpdate = (Button) layout.findViewById(R.id.buttonCheckUpdate);
		buttonCheckUpdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a network, the settings activity is finished first and MainActivity is
				// asked to run its update check; without one, only a notification dialog is shown.
				if(VimarCommonUtils.fastNetworkCheck(context)) {
					VimarSettingsActivity.getInstance().finish();
					MainActivity.getInstance().checkUpdates();
				}
				else NotificationDialog.showDialog(context, null, false, 5);

			}
		});

		updatesContainer = (LinearLayout) layout.findViewById(R.id.updatesContainer);
	}


	@Override
	public void destroy() {
	}


	@Override
	public void saveChanges() {
	}

	
	/**
	 * Method called when the view is resumed.
	 * On resume we must check if there are some updates for modules or main application and we must notify this to the user.
	 */
	@Override
	public void resume() {
		try {
			// Clearing first keeps repeated resumes from stacking duplicate buttons.
			updatesContainer.removeAllViews();
		}
		catch (Exception e) {}
		
		MainActivity.getInstance().storeModulesStatus();

		PackageInfo pi;
		// Stays empty if the package lookup fails, so labels then begin with a space; "(unknown)"
		// is used only when applicationInfo is null.
		String appName = "";
		
		try {
			pi = pm.getPackageInfo(context.getPackageName(),0);
			appName = (String) (pi.applicationInfo != null ? pm.getApplicationLabel(pi.applicationInfo) : "(unknown)");
		} catch (PackageManager.NameNotFoundException e1) {}

		
		// main application updates
		ArrayList<SettingItemDTO> mainModuleUpdates = wrapper.getSettingsByType("SETIING_APPLICATION_UPDATES");
		// One button per application update row, labelled with the app name and the row value
		// (e.g. name "X", value "2.1" gives "X 2.1"); the row name is what installApk receives.
		for (final SettingItemDTO m : mainModuleUpdates) {
			final Button b = new Button(context);
			b.setText(appName+" "+m.getValue());
			b.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						// The dialog cannot be dismissed by tapping outside it, so the user must
						// choose OK (install) or later (cancel); any exception while building it
						// is swallowed and nothing is shown.
						new AlertDialog.Builder(context)
						.setIcon(it.velreria.vimar.lib.R.drawable.icon)
						.setTitle(getResources().getString(R.string.update_available))
						.setMessage(getResources().getString(R.string.reinstallation_will_prompted))
						.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								GenericUtils.installApk(m.getName(), context,false);

							}})
							.setNegativeButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.cancel();
								}
							})
							.setCancelable(false)
							.show();
					}
					catch(Exception e) {}
				}
			});
			updatesContainer.addView(b);
		}


		// module updates
		
		interfaceParser = MainApplication.repository.getInterfaceParser();
				
		ArrayList<SettingItemDTO> elements = wrapper.getSettingsByType("SETIING_MODULE_UPDATES");
		for (SettingItemDTO element : elements) {
			// Each module row's value, trimmed, is the key used to find its menu item in the
			// shared interface parser.
			final InterfaceMenuItem menuItem = interfaceParser.getMenuItem(element.getValue().trim());

			InterfaceParam assignedPolicy = menuItem.getModule().getParamByName("HIDE_POLICY");
			// A module whose HIDE_POLICY parameter is "1" is skipped entirely unless the user
			// holds the entryphone install policy.
			if(assignedPolicy != null && "HIDE_POLICY".equals(assignedPolicy.getName()) && "1".equals(assignedPolicy.getInterTagValue())) {
				if(!(VimarSettingsActivity.getInstance().hasPolicy(context.getString(R.string.policy_install_entryphone)))) continue;
			}
			final String moduleName = menuItem.getModule().getParamByName("package_name").getInterTagValue();
			
			// A null result means the module package is not installed, so the label shows the
			// not-installed marker instead of the version.
			PackageInfo pi2 = GenericUtils.getModuleIinfo(pm, moduleName);
			final String moduleVersion = menuItem.getModule().getVersion();

			String details;

			if (pi2 != null)
				details = menuItem.getTitle() + " " + moduleVersion;
			else
				details = menuItem.getTitle() +" [" + getResources().getString(R.string.lbl_not_installed)+"] ";

			final String button_detail = details;
			
			final Button b = new Button(context);
						
			String downloading = "";

			// A true preference flag means a download is still pending, so the button starts
			// disabled and marked as downloading.
			if(sharedPreferences.contains("DOWNLOAD_IN_PROGRESS_"+moduleName) && sharedPreferences.getBoolean("DOWNLOAD_IN_PROGRESS_"+moduleName, false)) {
				downloading = " "+context.getString(R.string.msg_already_downloading);
				b.setEnabled(false);
			}

			b.setText(details+downloading);
			// The module is stored on the button and read back in onClick to get its download URL.
			b.setTag(menuItem.getModule());
			b.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					final InterfaceModule module = (InterfaceModule) v.getTag();
					
					String url = module.getUrl().trim();


					// Keeps only the text after the last slash, e.g. "a/b/mod.apk" gives
					// "mod.apk"; with no slash, lastIndexOf returns -1 and the whole URL is used.
					final String fileName = url.substring(url.lastIndexOf("/")+1, url.length());

					AlertDialog dialog = new AlertDialog.Builder(context)
					.setIcon(it.velreria.vimar.lib.R.drawable.icon)
					.setTitle(getResources().getString(R.string.app_update_title))
					.setMessage(getResources().getString(R.string.app_update_message))
					.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int whichButton) {
							// onPreExecute runs on the UI thread before the download, disabling
							// the button so a second tap cannot start another download.
							new AsyncTask<Void, Void, Boolean>() {
								@Override
								protected void onPreExecute() {
									Toast.makeText(context, R.string.upd_download_start, Toast.LENGTH_SHORT).show();
									b.setText(button_detail+" "+context.getString(R.string.msg_already_downloading));
									b.setEnabled(false);
								};
								@Override
								protected Boolean doInBackground(Void... params) {
									// download the file from the server
									return GenericUtils.downloadFile(url,context,moduleName, moduleVersion);
								}

								@Override
								protected void onPostExecute(Boolean result) {
									// A null result only restores the label; the button stays
									// disabled and nothing is installed or deleted.
									if(result != null) {
										// The button is re-enabled only when the preference key
										// exists; otherwise it stays disabled after the download
										// ends.
										if(sharedPreferences.contains("DOWNLOAD_IN_PROGRESS_"+moduleName)) {
											sharedPreferences.edit().remove("DOWNLOAD_IN_PROGRESS_"+moduleName).commit();
											b.setText(button_detail);
											b.setEnabled(true);										}
										// On success the downloaded file is handed to the
										// installer by name and the settings activity is finished.
										if(result) {
											// request for installation
											GenericUtils.installApk(fileName, context,false);
											// remove installing settings activity from the stack
											VimarSettingsActivity.getInstance().finish();
										}
										else {
											// On failure the file named fileName is deleted on a
											// separate thread to keep file work off the UI thread.
											new Thread(new Runnable() {
												
												@Override
												public void run() {
													try {
														File file = new File(fileName);
														if(file != null && file.exists()) file.delete();
													}
													catch (Exception e) {
														e.printStackTrace();
													}
													
												}
											}).start();
											// error during download
											b.setText(button_detail);
											Toast.makeText(context, R.string.upd_download_app_error, Toast.LENGTH_SHORT).show();
										}
									}
									else {
										b.setText(button_detail);
									}
								}

							}.execute();		
						}})
						.setNegativeButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg, int whichButton) {
								VimarSettingsActivity.getInstance().toRefresh = false;
								dlg.dismiss();
							}})
							.create();

					if(dialog != null) {
						try {
							// The dialog is shown through the settings activity's UI thread only
							// while that activity exists and is not finishing; the network is
							// checked again at that point.
							if(VimarSettingsActivity.getInstance() != null && !VimarSettingsActivity.getInstance().isFinishing()) {
								VimarSettingsActivity.getInstance().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if(VimarCommonUtils.fastNetworkCheck(context)) dialog.show();
										else NotificationDialog.showDialog(context, null, false, 5);
									}
								});
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			updatesContainer.addView(b);
		}
	}
	
	public TextView getPathTextView() {
		return pathTextView;
	}
	
	@Override
	public void onClick(View v) { 
		// Buttons are told apart by identity, since this single listener serves browse, confirm
		// and cancel.
		if(v == buttonBrowse) {
			String path_to_sd = "";
			sdCardFlag = this.wrapper.getStatusFlag("SDCARD");
	
			// The SD path is used only when the SDCARD flag equals 1; otherwise it stays empty and
			// the SD-check toast is shown.
			if (sdCardFlag.getValue() == 1) path_to_sd = VimarCommonUtils.getExteranlSDPath();
			
			if(path_to_sd != null && !path_to_sd.equals("")) {
				dialog = new FileBrowserDialog(context, true, path_to_sd , new OnClickListener() {
	
					@Override
					public void onClick(View v) {
	
						File file = new File(dialog.textviewPathCurrent.getText().toString());

						// The selection must be a readable, non-directory file whose path ends in
						// ".apk", compared in lower case.
						if (!file.isDirectory() && file.canRead() && file.getPath().toLowerCase().endsWith(".apk")) {
								boolean need2install = false;
								PackageManager pm = MainApplication.getInstance().getPackageManager();
	
								// Checking package
	
								PackageInfo pi = null;
								PackageInfo piFile = pm.getPackageArchiveInfo(file.getPath(), 0);
	
								// Only archives whose package name starts with the shared id
								// string are accepted; an unreadable archive returns null and gets
								// the invalid-APK toast.
								if(piFile != null && piFile.packageName != null && piFile.packageName.startsWith(context.getString(it.velreria.vimar.lib.R.string.sharedId))) { 
	
									try {
										// A package that is not installed throws here, leaving pi
										// null so that it is treated as a new install.
										pi = pm.getPackageInfo(piFile.packageName, 0);
									} catch (PackageManager.NameNotFoundException e) {
										e.printStackTrace();
									}
								
	
									if(pi != null) {
										// Installs only when the installed version parses lower
										// than the file's; equal versions count as not newer and
										// get the toast.
										if(GenericUtils.parseVersion(pi.versionName) < GenericUtils.parseVersion(piFile.versionName)) need2install = true;
										else Toast.makeText(v.getContext(), context.getResources().getString(R.string.msg_already_newer_version), Toast.LENGTH_LONG).show();;
									}
									else {
										need2install = true;
									} 
	
									// Only an accepted file closes the browser and enables confirm
									// and cancel; otherwise the browser stays open for another
									// pick.
									if(need2install) {
										getPathTextView().setText(file.getPath());
										dialog.dismiss();
										buttonCancel.setEnabled(true);
										buttonConfirm.setEnabled(true);
									}
								}
								else {
									Toast.makeText(v.getContext(), context.getResources().getString(R.string.msg_not_valid_apk), Toast.LENGTH_LONG).show();;
								}			
						}
						else Toast.makeText(v.getContext(), context.getResources().getString(R.string.msg_select_apk), Toast.LENGTH_LONG).show();;
					}
				});
				dialog.show();
			} else {
				Toast.makeText(context, getResources().getText(R.string.msg_sd_check), Toast.LENGTH_SHORT).show();
			}			
		}
		else if(v == buttonConfirm) {

			// The path comes from the text view set by browse; an empty path makes confirm do
			// nothing.
			final String path = getPathTextView().getText().toString();
			
			if (!path.equals("") && path != null) {
				File file = new File(path);
				
				new AlertDialog.Builder(context)
				.setIcon(it.velreria.vimar.lib.R.drawable.icon)
				.setTitle(getResources().getString(R.string.app_update_title))
				.setMessage(getResources().getString(R.string.app_update_message))
				.setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int whichButton) {						
						GenericUtils.installApk(file, context);
					}
				}).show();

			}
		} else if(v == buttonCancel) {
			// Cancel returns to the initial state: no path, and confirm and cancel disabled.
			getPathTextView().setText("");
			buttonConfirm.setEnabled(false);
			buttonCancel.setEnabled(false);
		}
	}
}
