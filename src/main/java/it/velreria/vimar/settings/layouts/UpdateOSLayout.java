/*
 * Settings page for a firmware update from the SD card, plus a button that leaves for the standard
 * Android launcher. Browse opens a file browser at the external SD path and accepts only a
 * readable .zip whose path contains "vimar_firmware". Confirm asks for approval, finishes the
 * settings activity, maps the chosen path to an "/ext_sd"-based location and calls
 * rebootForFwUpdate. The conf1 toggle is forced to stay checked, and confirm acts only while it is
 * checked. The quit button is shown only when serial.txt exists on the SD card.
 */
package it.velreria.vimar.settings.layouts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.MainModule.activities.MainActivity;
import it.velreria.vimar.doorentry.natives.VimarApiDoorEntry;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.VimarCommonUtils;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.utils.FileBrowserDialog;

import java.io.File;

public class UpdateOSLayout extends SwitchableLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private Context context;
	private LayoutInflater inflater;
	private LinearLayout frame;
	private Button buttonBrowse;
	private Button buttonCancel;
	private Button buttonConfirm;
	private Button buttonQuitToAndroid;
	private TextView pathTextView;
	private StatusFlagDTO sdCardFlag;
	private ContentDataWrapper wrapper;
	private ToggleButton conf1;
	private FileBrowserDialog dialog;
	
	public UpdateOSLayout(Context context) {
		super(context);

		this.context = context;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		frame = (LinearLayout) inflater.inflate(R.layout.settings_update_fw_layout, this);
		this.wrapper = new ContentDataWrapper(context);

		
		// The first setChecked runs before the listener is attached; the second does not change
		// the state, so neither call fires onCheckedChanged.
		conf1 = (ToggleButton) frame.findViewById(R.id.button1);
		conf1.setChecked(true);
		conf1.setOnCheckedChangeListener(this);
		conf1.setChecked(true);
		
		buttonBrowse = (Button) frame.findViewById(R.id.buttonBrowse);
		buttonBrowse.setOnClickListener(this);
		buttonBrowse.setEnabled(true);
		
		buttonCancel = (Button) frame.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(this);
		buttonCancel.setEnabled(false);
		
		buttonConfirm = (Button) frame.findViewById(R.id.buttonConfirm);
		buttonConfirm.setOnClickListener(this);
		buttonConfirm.setEnabled(false);
		
		buttonQuitToAndroid = (Button) frame.findViewById(R.id.buttonQuitToAndroid);
		buttonQuitToAndroid.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sets the default home with value 1, removes all logged users while ignoring any
				// error, finishes MainActivity and then kills this app's own process.
				VimarCommonUtils.setDefaultHome(MainActivity.getInstance(), 1);

				/** delete all users from ddbb before switch to standard launcher **/
				try {
					ContentDataWrapper wrapper = new ContentDataWrapper(mContext);
					wrapper.removeAllLoggedUsers();
				} catch (Exception e) {
				}
				MainActivity.getInstance().finish();
			    int pid = android.os.Process.myPid();
			    android.os.Process.killProcess(pid);
			    VimarSettingsActivity.getInstance().finish();
			}
			
		});
		
		if(serialCheck()) buttonQuitToAndroid.setVisibility(VISIBLE);
		else buttonQuitToAndroid.setVisibility(GONE);
		
		pathTextView = (TextView) frame.findViewById(R.id.pathTextView);
		pathTextView.setText("");
	}

	/**
	 * Returns true only if serial.txt exists under the external SD path; any exception, such as a
	 * failing path lookup, yields false.
	 */
	private boolean serialCheck() {
		boolean found = false;
		try {
			File serial_file = new File(VimarCommonUtils.getExteranlSDPath()+"/serial.txt");
			if(serial_file.exists()) found = true;
		}
		catch (Exception e) {}
		return found;
	}
	
	
	@Override
	public void onClick(View v) {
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

						// The name check is on the lower-cased path, so "Vimar_Firmware" in a
						// folder or file name also matches.
						if (!file.isDirectory() && file.canRead() && file.getPath().toLowerCase().endsWith(".zip") && file.getPath().toLowerCase().contains("vimar_firmware")) {
								getPathTextView().setText(file.getPath());
								dialog.dismiss();
								buttonConfirm.setEnabled(true);
								buttonCancel.setEnabled(true);
						}
						else Toast.makeText(v.getContext(), context.getResources().getString(R.string.msg_select_vimar_firmware), Toast.LENGTH_LONG).show();;
					}
				});
				dialog.show();
			} else {
				Toast.makeText(context, getResources().getString(R.string.msg_sd_check), Toast.LENGTH_SHORT).show();
			}
		}
		else if(v == buttonCancel) {
			getPathTextView().setText("");
			buttonConfirm.setEnabled(false);
			buttonCancel.setEnabled(false);
		}		
		else if(v == buttonConfirm) {
			// Confirm does nothing while conf1 is unchecked.
			if(conf1.isChecked()) {
				final String path = getPathTextView().getText().toString();
	
				if (!path.equals("") && path != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
					builder.setMessage(getResources().getString(R.string.question_firmware_update))
					.setCancelable(true)
					.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
									
							VimarApiDoorEntry api = new VimarApiDoorEntry();
							
							/** remove the activity from the stack **/
							VimarSettingsActivity.getInstance().finish();
							
							String sd_root = VimarCommonUtils.getExteranlSDPath();
							// With sd_root "/mnt/sd" and path "/mnt/sd/fw/vimar_firmware.zip", the
							// result is "/ext_sd/fw/vimar_firmware.zip"; a path outside the root
							// keeps only its last segment, e.g. "/ext_sd/vimar_firmware.zip".
							String fw_location = "/ext_sd"+(path.startsWith(sd_root) ? path.substring(sd_root.length()) : path.substring(path.lastIndexOf("/")));
							
							api.rebootForFwUpdate(context, fw_location);
						}
					})
					.setNegativeButton(getResources().getString(it.velreria.vimar.lib.R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
	
				else Toast.makeText(v.getContext(), getResources().getString(R.string.msg_select_vimar_firmware), Toast.LENGTH_SHORT).show();
			}
			   
		}
		
	}
	@Override
	public void resume() {

	}
	@Override
	public void destroy() {
		
	}
	
	public TextView getPathTextView() {
		return pathTextView;
	}

	@Override
	public void saveChanges() {
	
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		if(buttonView == conf1) {
			// Checking resets the page: confirm and cancel are disabled and browse is enabled,
			// while the path text is left unchanged.
			if(isChecked) {
				conf1.setChecked(true);
				buttonConfirm.setEnabled(false);
				buttonCancel.setEnabled(false);
				buttonBrowse.setEnabled(true);	
			} else {
			    // Unchecking is undone at once; that setChecked(true) fires this listener again
			    // through the checked branch, which disables confirm and cancel.
			    if(!conf1.isChecked()) {
			    	conf1.setChecked(true);
			    }
			}
		}
	}
}
