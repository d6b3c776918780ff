/*
 * Shows three toggles that switch video entryphone, boot and system logging on or off, each backed
 * by a status flag where 1 means on and 0 off. Turning a log on is refused, with a toast, when the
 * SDCARD flag exists and is not 1. A change writes the flag through ContentDataWrapper and starts
 * or stops the matching log writer. Flags missing from the DB leave their toggle untouched and
 * ignore its changes.
 */
package it.velreria.vimar.settings.layouts;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.MainModule.utils.WriteBootLog;
import it.velreria.vimar.MainModule.utils.WriteSystemLog;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.WriteVideoEntryphoneLog;

public class LogCollectorLayout extends SwitchableLayout implements CompoundButton.OnCheckedChangeListener {

	private LinearLayout frame;
	private ContentDataWrapper wrapper;
	private Context mContext;
	
	private StatusFlagDTO boot_log;
	private StatusFlagDTO system_log;
	private StatusFlagDTO video_entryphone_log;
	
	private ToggleButton btn_video_entryphone_log;
	private ToggleButton btn_boot_log;
	private ToggleButton btn_system_log;
	
	public LogCollectorLayout(Context context) {
		super(context);
		
		mContext = context;
		frame = (LinearLayout) LogCollectorLayout.inflate(context,  R.layout.settings_log_collector_layout, this);
		
		wrapper = new ContentDataWrapper(context);
		
		btn_video_entryphone_log = (ToggleButton) frame.findViewById(R.id.btn_video_entryphone_log);
		// Listeners are attached before the stored states are applied below, so checking a button
		// at load runs onCheckedChanged.
		btn_video_entryphone_log.setOnCheckedChangeListener(this);
		
		btn_boot_log = (ToggleButton) frame.findViewById(R.id.btn_boot_log);
		btn_boot_log.setOnCheckedChangeListener(this);
		
		btn_system_log = (ToggleButton) frame.findViewById(R.id.btn_system_log);
		btn_system_log.setOnCheckedChangeListener(this);
		
		//recupero gli oggetti provenienti dal DB
		video_entryphone_log = wrapper.getStatusFlag("VIDEO_ENTRYPHONE_LOG");
		
		boot_log = wrapper.getStatusFlag("BOOT_LOG");
		
		system_log = wrapper.getStatusFlag("SYSTEM_LOG");
		
		//imposto i pulsanti in base al valore dei flag
		if (video_entryphone_log != null) {
			// Only value 1 counts as on; a missing flag leaves the toggle in its layout default.
			if (video_entryphone_log.getValue() == 1)
				btn_video_entryphone_log.setChecked(true);
			else 
				btn_video_entryphone_log.setChecked(false);			
		}
		
		if (boot_log != null) {
			if (boot_log.getValue() == 1)
				btn_boot_log.setChecked(true);
			else 
				btn_boot_log.setChecked(false);			
		}

		
		if (system_log != null) {
			if (system_log.getValue() == 1)
				btn_system_log.setChecked(true);
			else 
				btn_system_log.setChecked(false);			
		}
		
		
		
	}

	
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		
		// Any log can only be turned on while the SDCARD flag is 1 or absent.
		if (isChecked) {
			StatusFlagDTO sdcard = wrapper.getStatusFlag("SDCARD");
			if ((sdcard != null) && (sdcard.getValue() != 1)) {
				Toast.makeText(mContext, mContext.getString(R.string.msg_sd_check), Toast.LENGTH_SHORT).show();
				// Unchecking re-enters with isChecked false; a flag already at 0 is left as is,
				// while one still at 1 (as when the SD card is missing at load) is set to 0 and
				// its stop action runs.
				button.setChecked(false);
			}
			else {
				switch (button.getId()) {
					case R.id.btn_video_entryphone_log:
						// Each case acts only when the stored value differs, so repeated events
						// neither rewrite the flag nor log a second start line.
						if (video_entryphone_log != null && video_entryphone_log.getValue() != 1) {
							video_entryphone_log.setValue(1);
							wrapper.setStatusFlag(video_entryphone_log);
							WriteVideoEntryphoneLog.writeLog("START LOGGING VIDEO ENTRYPHONE EVENTS");
						}
						
						break;
					case R.id.btn_boot_log:						
						if (boot_log != null && boot_log.getValue() != 1) {
							boot_log.setValue(1);
							wrapper.setStatusFlag(boot_log);
							WriteBootLog.writeLog("START LOGGING BOOT EVENTS");
						}
						
						break;
					case R.id.btn_system_log:						
						if (system_log != null && system_log.getValue() != 1) {
							system_log.setValue(1);
							wrapper.setStatusFlag(system_log);
							WriteSystemLog.writeLog(mContext);
						}
						
						break;
					default:
						break;
				}				
			}
		} else {
				// Mirrors the start branch: the flag is set to 0 and the matching writer logs a
				// stop line or stops, with no SD card check.
				switch (button.getId()) {
					case R.id.btn_video_entryphone_log:
						if (video_entryphone_log != null && video_entryphone_log.getValue() != 0) {
							video_entryphone_log.setValue(0);
							wrapper.setStatusFlag(video_entryphone_log);
							WriteVideoEntryphoneLog.writeLog("STOP LOGGING VIDEO ENTRYPHONE EVENTS");
						}
						break;
					case R.id.btn_boot_log:						
						if (boot_log != null && boot_log.getValue() != 0) {
							boot_log.setValue(0);
							wrapper.setStatusFlag(boot_log);
							WriteBootLog.writeLog("STOP LOGGING BOOT EVENTS");
						}
						break;
					case R.id.btn_system_log:						
						if (system_log != null && system_log.getValue() != 0) {
							system_log.setValue(0);
							wrapper.setStatusFlag(system_log);
							WriteSystemLog.stopWritingLog();
						}
						break;
					default:
						break;
				}				
		}
				
	}

	@Override
	public void resume() {
	}


	@Override
	public void destroy() {
	}


	@Override
	public void saveChanges() {
	}

}
