/*
 * Builds each modal dialog of the settings screens from one integer type code. showDialog creates
 * a fragment, stores the code in its arguments and commits it with state loss allowed. When the
 * framework later calls onCreateDialog, the code selects an alert, a date picker or a time picker.
 * Many button handlers cast CurrentState.currentLayout to the layout they expect, so callers must
 * set it before showing those types. Some handlers open a further dialog through showDialog, and
 * the picker listeners send the chosen values back to the current DateTimeLayout.
 */
package it.velreria.vimar.settings.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TimePicker;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.MainModule.activities.MainActivity;
import it.velreria.vimar.doorentry.natives.VimarApiDoorEntry;
import it.velreria.vimar.lib.beans.SettingItemDTO;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.DBConstants;
import it.velreria.vimar.settings.beans.CurrentState;
import it.velreria.vimar.settings.layouts.ConfigWSVLayout;
import it.velreria.vimar.settings.layouts.DateTimeLayout;
import it.velreria.vimar.settings.layouts.NetLayout;
import it.velreria.vimar.settings.utils.SearchWSV;

import java.util.Calendar;

public class SettingsDialogs extends DialogFragment {

	/**
	 * The private constructor sets this, and onCreateDialog then replaces it with the hosting
	 * activity, so handlers still get a context after the framework rebuilds the fragment through
	 * the public constructor.
	 */
	private Context context;
    /**
     * Holds only the last fragment shown. Each showDialog call overwrites it, and it is cleared
     * when that fragment is destroyed.
     */
    private static SettingsDialogs dialogFragment;
	
	/**
	 * Type codes passed to showDialog. Each one is also used as the fragment tag in decimal form:
	 * for example RESTART_DIALOG is added under the tag "1003".
	 */
	public static final int FW_UPDATE_SD_DIALOG = 1000;
	public static final int FW_UPDATE_OTA_DIALOG = 1001;
	public static final int RESTART_DIALOG = 1003;
	public static final int ENERGYSAVE_BAD_TIMOUT_MSG = 1005;
	public static final int DATE_DIALOG_ID  =  1006 ;
	public static final int TIME_24_DIALOG_ID  =  1007 ;
	public static final int TIME_12_DIALOG_ID  =  1008 ;
	public static final int WSV_CONFIRM_RESET_DIALOG  =  1009 ;
	public static final int WSV_RESET_DIALOG  =  1010 ;
	public static final int WSV_SET_DIALOG  =  1011 ;		
	public static final int WSV_NOT_FOUND_DIALOG  =  1012 ;
	public static final int WSV_OP_ERROR = 1013 ;
	public static final int WSV_NOT_CONFIGURED_YET  =  1014 ;
	public static final int WSV_OP_SUCCESS = 1015 ;	
	
	public static final int SAVE_CONFIG_ERROR_DIALOG  =  1016 ;
	public static final int RESTORE_CONFIG_ERROR_DIALOG  =  1017 ;
	
	private static final String TAG = SettingsDialogs.class.getSimpleName();
	
	/**
	 * Read back from the arguments in onCreateDialog; this lets a rebuilt fragment create the same
	 * dialog again.
	 */
	private int type;
	
	/**
	 * The date and time picker types return their dialog directly and never set this field.
	 */
	private Dialog dialog;
	
	/**
	 * The context must be an Activity, or the cast throws ClassCastException. Each call adds a new
	 * fragment even when one with the same tag is already showing.
	 */
	public static void showDialog(Context context, int type) {
		FragmentManager fm = ((Activity)context).getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		dialogFragment = newInstance(context, type);
	    dialogFragment.show(ft, ""+type);
	}
	
	/**
	 * Commits while allowing state loss. A plain commit would throw IllegalStateException once the
	 * activity has saved its state; this one instead risks the dialog not being restored. The
	 * transaction is not added to the back stack, so the returned value is negative.
	 */
	public int show(FragmentTransaction transaction, String tag) {		
		transaction.add(this, tag);
		return transaction.commitAllowingStateLoss();
	}
	
	/**
	 * The same state-loss-tolerant commit, for callers that pass a FragmentManager.
	 */
	public void show(FragmentManager manager, String tag) {
	    FragmentTransaction ft = manager.beginTransaction();
	    ft.add(this, tag);
	    ft.commitAllowingStateLoss();
	} 
	
	/**
	 * DialogFragment applies this flag to the dialog it shows, so it takes precedence over the
	 * builder setCancelable(true) calls in onCreateDialog.
	 */
	private static SettingsDialogs newInstance(Context context, int type) {
		SettingsDialogs fragment = new SettingsDialogs(context);
		
		// Supply the dialog type as an argument.
	    Bundle args = new Bundle();
	    args.putInt("type", type);
	    fragment.setArguments(args);
	    fragment.setCancelable(false);
	    return fragment;
	}
	
	/**
	 * The framework needs this no-argument constructor to rebuild the fragment; context stays null
	 * until onCreateDialog sets it.
	 */
	public SettingsDialogs() {
	}

	private SettingsDialogs(Context context) {
		this.context = context;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static field only if no later showDialog call has replaced it, so destroying
		// an older fragment does not drop the reference to a newer one.
		if (dialogFragment == this) {
			dialogFragment = null;
		}
	}
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		
		Bundle extra = getArguments();
        // Arguments are set only in newInstance; a fragment created without them would throw
        // NullPointerException here.
        type = extra.getInt("type");

        switch (type) {
		
		case FW_UPDATE_SD_DIALOG:
			dialog = new AlertDialog.Builder(context)
			.setIcon(it.velreria.vimar.lib.R.drawable.icon)
			.setTitle(getResources().getString(R.string.lbl_update_sd))
			.setMessage(getResources().getString(R.string.msg_update_sd))
			.setPositiveButton(
					getResources().getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) {
							VimarApiDoorEntry api = new VimarApiDoorEntry();
							api.rebootForFwUpdate(context, null);
						}

					})
					.setNegativeButton(getResources().getString(R.string.no),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) {
							dlg.dismiss();
						}
					}).create();
			break;
		case FW_UPDATE_OTA_DIALOG:
			dialog = new AlertDialog.Builder(context)
			.setIcon(it.velreria.vimar.lib.R.drawable.icon)
			.setTitle(getResources().getString(R.string.lbl_update_ota))
			.setMessage(getResources().getString(R.string.msg_update_ota))
			.setPositiveButton(
					getResources().getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) {
							ContentDataWrapper cdw = new ContentDataWrapper(context);
							String FIRMWARE_INTENT = "DN";
							String FIRMWARE_DOWNLOAD = "com.vimar.action.ACTION_DOWNLOAD";
							// Broadcasts the download action with the boolean extra DN set to true
							// to any receiver registered for that action.
							Intent intent = new Intent(FIRMWARE_DOWNLOAD);
							intent.putExtra(FIRMWARE_INTENT, true);
							context.sendBroadcast(intent);
						
							// If the FW_UPDATE flag is missing, it is skipped and only the
							// broadcast takes effect; if it exists, it is stored as 0.
							StatusFlagDTO flag = cdw.getSystemFlag("FW_UPDATE");
							if(flag != null) {
								flag.setValue(0);
								cdw.setSystemFlag(flag);
							}
							
						}
					})
					.setNegativeButton(getResources().getString(R.string.no),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int sumthin) {
							dialog.dismiss();
						}
					}).setCancelable(false).create();
			break;
		case RESTART_DIALOG:
			dialog = new AlertDialog.Builder(context)
			.setIcon(it.velreria.vimar.lib.R.drawable.icon)
			.setTitle(getResources().getString(R.string.restart_app))
			.setMessage(getResources().getString(R.string.msg_confirm_restart))
			.setPositiveButton(
					getResources().getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) {
							ContentDataWrapper cdw = new ContentDataWrapper(context);
							// Requires currentLayout to be a NetLayout and the OFFLINE flag to
							// exist. The flag is toggled: stored 0 becomes 1 and the switch is
							// unchecked, while any other value becomes 0 and the switch is
							// checked. The flag is saved before restart() is called.
							NetLayout l = (NetLayout) CurrentState.currentLayout;
							StatusFlagDTO offline = cdw.getSystemFlag("OFFLINE");
							if (offline.getValue() == 0){ // online
								offline.setValue(1);
								l.offLineModeButton.setChecked(false);
							} else { // offline
								offline.setValue(0);
								l.offLineModeButton.setChecked(true);
							}
							// update
							cdw.setSystemFlag(offline);
							MainActivity.getInstance().restart();
						}

					})
					.setNegativeButton(getResources().getString(R.string.no),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int sumthin) {
							
							ContentDataWrapper cdw = new ContentDataWrapper(context);
							NetLayout l = (NetLayout) CurrentState.currentLayout;
							StatusFlagDTO offline = cdw.getSystemFlag("OFFLINE");
							// Leaves the flag unchanged and sets the switch opposite to what the
							// Yes branch would: stored 0 gives a checked switch, and any other
							// value gives an unchecked one.
							if (offline.getValue() == 0){ // online
								l.offLineModeButton.setChecked(true);
							} else { // offline
								l.offLineModeButton.setChecked(false);
							}
							
							dialog.dismiss();
						}
					}).setCancelable(false).create();
			break;
		case ENERGYSAVE_BAD_TIMOUT_MSG:
			dialog = new AlertDialog.Builder(context)
			.setIcon(it.velreria.vimar.lib.R.drawable.icon)
			.setTitle(getResources().getString(R.string.lbl_warining))
			.setMessage(getResources().getString(R.string.msg_error_screensaver_and_Screenoff))
			.setNeutralButton(
					getResources().getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) {
							dlg.dismiss();
						}

					}).create();
			break;

		case DATE_DIALOG_ID:

			// getValues is indexed as year, month and day at 0 to 2 and hour and minute at 3 and
			// 4. The month is passed straight to DatePickerDialog, which treats it as zero-based.
			int[] values = ((DateTimeLayout)CurrentState.currentLayout).getValues();

			return new DatePickerDialog(context, mDateSetListener, values[0], values[1], values[2]);

		case TIME_24_DIALOG_ID:

			values = ((DateTimeLayout)CurrentState.currentLayout).getValues();

			// The final argument selects 24-hour display; TIME_12_DIALOG_ID differs only in
			// passing false.
			return new TimePickerDialog(context, mTimeSetListener, values[3], values[4], true);

		case TIME_12_DIALOG_ID:

			values = ((DateTimeLayout)CurrentState.currentLayout).getValues();

			return new TimePickerDialog(context, mTimeSetListener, values[3], values[4], false);

		case WSV_CONFIRM_RESET_DIALOG:
			dialog = new AlertDialog.Builder(context)
			.setIcon(it.velreria.vimar.lib.R.drawable.icon)
			.setTitle(getResources().getString(R.string.wsv_conf))
			.setMessage(getResources().getString(R.string.msg_confirm_wsv_reset))
			.setPositiveButton(
					getResources().getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) {


							ContentDataWrapper cdw = new ContentDataWrapper(context);
							StatusFlagDTO wsv_status = cdw.getStatusFlag("WSV");
							// Detach runs only when the WSV status flag exists and equals 1.
							// Otherwise the dialog closes and WSV_NOT_CONFIGURED_YET opens.
							if(wsv_status != null && wsv_status.getValue() == 1) {
								try {

									SearchWSV wsvThread = new SearchWSV(context, null);
									wsvThread.doDeatch();	
								} catch(Exception e) {
									// If creating or detaching throws, this opens the error
									// dialog. context here is the activity set in onCreateDialog,
									// so showDialog's Activity cast holds.
									showDialog(context, WSV_OP_ERROR);
								} 

							} else {
								dlg.dismiss();
								showDialog(context, WSV_NOT_CONFIGURED_YET);
							}
						}

					})
					.setNegativeButton(getResources().getString(R.string.no),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int sumthin) {

							String msg = "";
							try {
								// With ConfigWSVLayout current, a space is appended to the result
								// text, so "Done" becomes "Done ". With any other layout nothing
								// changes. Exceptions are ignored so the dismiss below still runs.
								if(CurrentState.currentLayout instanceof ConfigWSVLayout) {
									ConfigWSVLayout l = (ConfigWSVLayout)CurrentState.currentLayout;
									msg =  l.result.getText() + " ";
									l.result.setText(msg);
								}
							} catch(Exception e) {}

							dialog.dismiss();
						}
					}).setCancelable(true).create();
					break;

		case WSV_RESET_DIALOG:
			dialog = new AlertDialog.Builder(context)
			.setIcon(it.velreria.vimar.lib.R.drawable.icon)
			.setTitle(getResources().getString(R.string.wsv_conf))
			.setMessage(getResources().getString(R.string.msg_wsv_resetted))
			.setPositiveButton(
					getResources().getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) {
							dlg.dismiss();
						}

					}).setCancelable(true).create();
			break;

		case WSV_SET_DIALOG:
			ContentDataWrapper cdw = new ContentDataWrapper(context);
			// The stored WSV address is read when the dialog is built and appended to the message;
			// if the setting is missing, the message ends without an address.
			SettingItemDTO wsvIP = cdw.getSettingByName(DBConstants.NET_SETTINGS_WSV_IP);
			String wsvIPvalue = "";	
			if(wsvIP != null) {
				wsvIPvalue = wsvIP.getValue();
			}				
			dialog = new AlertDialog.Builder(context)
			.setIcon(it.velreria.vimar.lib.R.drawable.icon)
			.setTitle(getResources().getString(R.string.wsv_conf))
			.setMessage(getResources().getString(R.string.msg_wsv_setted) + wsvIPvalue)
			.setPositiveButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) {                        	

							try {
								SearchWSV wsvThread = new SearchWSV(context, null);
								// Attach failures print their stack trace and open WSV_OP_ERROR.
								wsvThread.doAttach();			
							} catch (Exception e) {							
								e.printStackTrace();														
								showDialog(context, WSV_OP_ERROR);
							} 
						}

					}).setCancelable(true).create();
			break;

		case WSV_NOT_FOUND_DIALOG:
			dialog = new AlertDialog.Builder(context)
			.setIcon(it.velreria.vimar.lib.R.drawable.icon)
			.setTitle(getResources().getString(R.string.wsv_conf))
			.setMessage(getResources().getString(R.string.msg_wsv_not_found))
			.setNeutralButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) {
							dialog.dismiss();
						}

					}).setCancelable(true).create();
			break;

		case WSV_OP_ERROR:
			dialog = new AlertDialog.Builder(context)
			.setIcon(it.velreria.vimar.lib.R.drawable.icon)
			.setTitle(getResources().getString(R.string.wsv_conf))
			.setMessage(getResources().getString(R.string.msg_wsv_operation_error))
			.setNeutralButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) {
							dlg.dismiss();
						}

					}).setCancelable(true).create();
			break;

		case WSV_NOT_CONFIGURED_YET:
			dialog = new AlertDialog.Builder(context)
			.setIcon(it.velreria.vimar.lib.R.drawable.icon)
			.setTitle(getResources().getString(R.string.wsv_conf))
			.setMessage(getResources().getString(R.string.msg_wsv_not_configured_yet))
			.setNeutralButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) {

							try {
								// Clears the result text only when ConfigWSVLayout is current.
								// dismiss is inside the try, so an exception from setText skips
								// the explicit dismiss.
								if(CurrentState.currentLayout instanceof ConfigWSVLayout) {
									ConfigWSVLayout l = (ConfigWSVLayout)CurrentState.currentLayout;
									l.result.setText("");
								}
								dlg.dismiss();
							} catch(Exception e) {}
						}

					}).setCancelable(true).create();
			break;

		case WSV_OP_SUCCESS:
			dialog = new AlertDialog.Builder(context)
			.setIcon(it.velreria.vimar.lib.R.drawable.icon)
			.setTitle(getResources().getString(R.string.wsv_conf))
			.setMessage(getResources().getString(R.string.msg_wsv_operation_success))
			.setPositiveButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						// Has no body; clicking an AlertDialog button already closes the dialog.
						public void onClick(DialogInterface dlg, int sumthin) {
							
						}

					}).setCancelable(true).create();
			break;
			
		case SAVE_CONFIG_ERROR_DIALOG:
			dialog = new AlertDialog.Builder(context)
			.setMessage(getResources().getString(R.string.lbl_save_config_error))
			.setNeutralButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) {							
							dlg.dismiss();							
						}

					}).setCancelable(false).create();
			break;
			
		case RESTORE_CONFIG_ERROR_DIALOG:
			dialog = new AlertDialog.Builder(context)
			.setMessage(getResources().getString(R.string.lbl_restore_config_error))
			.setNeutralButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) {							
							dlg.dismiss();							
						}

					}).setCancelable(false).create();
			break;
			
		// For an unknown type, dialog keeps its previous value, which is null on a fresh fragment,
		// and that value is returned.
		default:
			break;
		}

		return dialog;
	}
	
	
	/**
	 * The picker passes a zero-based month, which goes on unchanged. Hour and minute are sent as
	 * -1, the fields this picker does not set.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
		new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, 
					int monthOfYear, int dayOfMonth) {

				// The Calendar starts at the current time, so only year, month and day are
				// replaced and the time of day stays current.
				Calendar c = Calendar.getInstance();
				try {
					c.set(Calendar.YEAR, year);
					c.set(Calendar.MONTH, monthOfYear);
					c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				} catch(Exception e) {
				}

				((DateTimeLayout)CurrentState.currentLayout).updateDisplay(year, monthOfYear, dayOfMonth, -1, -1, c, true);
			}

		};

	/**
	 * Sends -1 for year, month and day, the fields this picker does not set, together with the
	 * picked 0-23 hour and minute.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
		new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			Calendar c = Calendar.getInstance();
			try {
				c.set(Calendar.HOUR, hourOfDay);
				// HOUR is set first, then HOUR_OF_DAY with the same 0-23 value. Calendar resolves
				// the hour from the field set most recently, so HOUR_OF_DAY decides: 15 gives 3
				// PM.
				c.set(Calendar.HOUR_OF_DAY, hourOfDay);
				c.set(Calendar.MINUTE, minute);
			} catch(Exception e) {
			}

			((DateTimeLayout)CurrentState.currentLayout).updateDisplay(-1, -1, -1, hourOfDay, minute, c, true);

		}
	};

	
}
