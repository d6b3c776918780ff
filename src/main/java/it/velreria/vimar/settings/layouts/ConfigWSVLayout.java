/*
 * Inflates a network settings panel that runs a SearchWSV search, stores a master or secondary
 * choice and clears cached domotics notifications. onClick routes each button. A search disables
 * the search and reset buttons, shows the progress bar and starts the search thread along with a
 * Timer that gives up after TIMEOUT_DELAY. The result TextView acts as the completion signal: any
 * change to its text, whether from the search or from the timeout, re-enables the buttons, hides
 * the progress bar and cancels the timer. destroy cancels the timer and interrupts a live search
 * thread.
 */
package it.velreria.vimar.settings.layouts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.lib.beans.NotificationDTO;
import it.velreria.vimar.lib.beans.SettingItemDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.DBConstants;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.dialogs.SettingsDialogs;
import it.velreria.vimar.settings.utils.SearchWSV;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ConfigWSVLayout extends SwitchableLayout implements View.OnClickListener {
	
    private static final String TAG = ConfigWSVLayout.class.getSimpleName();
	
	private boolean hasWSV = false;
	private ContentDataWrapper wrapper;
	private LayoutInflater inflater;
	private ProgressBar progress;
	private LinearLayout frame;

	private ToggleButton searchButton, resetButton, masterButton, secondaryButton;
	private Button deleteCacheButton;
	private SettingItemDTO vts10NameSetting;
	public TextView result;
	private Context ctx;

	private Timer timer;
	private SearchWSV thread;
	private SettingItemDTO wsvMasterSetting;
	
	
	/**
	 * Milliseconds the search may run before the timer task interrupts it; 10000 ms is ten
	 * seconds.
	 */
	private long TIMEOUT_DELAY = 10000;
	
	public ConfigWSVLayout(Context context) {
		super(context);
		this.ctx = context;
		this.wrapper = new ContentDataWrapper(this.ctx);
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		frame = (LinearLayout) inflater.inflate(R.layout.settings_wsv_layout, this);

		searchButton = (ToggleButton) frame.findViewById(R.id.buttonSearchWSV);
		searchButton.setOnClickListener(this);
		
		resetButton = (ToggleButton) frame.findViewById(R.id.buttonReset);
		resetButton.setOnClickListener(this);
		
		masterButton = (ToggleButton) frame.findViewById(R.id.buttonMaster);
		secondaryButton = (ToggleButton) frame.findViewById(R.id.buttonSecondary);
		deleteCacheButton = (Button) frame.findViewById(R.id.deleteCacheButton);
		deleteCacheButton.setOnClickListener(this);
		
		//ok imposto il master
		this.wsvMasterSetting = wrapper.getSettingByName(DBConstants.NET_SETTINGS_WSV_MS);
		if (wsvMasterSetting != null ) {
			try{
				// A stored value of 1 selects master and any other integer selects secondary; a
				// non-numeric value throws and leaves both toggles as the layout inflated them.
				int value = Integer.parseInt(wsvMasterSetting.getValue());
				if ( value == 1 ) {
					this.masterButton.setChecked(true);
					this.secondaryButton.setChecked(false);
				}
				else
				{
					this.masterButton.setChecked(false);
					this.secondaryButton.setChecked(true);
				}
			} catch ( Exception e ) {
				
			}
		} else {
			// With no stored setting, a new one defaulting to "1" is persisted, so later clicks
			// can update it, and master is shown as selected.
			this.wsvMasterSetting = new SettingItemDTO();
			this.wsvMasterSetting.setType("SETIING_NET");
			this.wsvMasterSetting.setName(DBConstants.NET_SETTINGS_WSV_MS);
			this.wsvMasterSetting.setValue("1");
			wrapper.addSettings(this.wsvMasterSetting);
			this.masterButton.setChecked(true);
			this.secondaryButton.setChecked(false);
		}
		
		masterButton.setOnClickListener(this);
		secondaryButton.setOnClickListener(this);
		
		progress = (ProgressBar) frame.findViewById(R.id.progress);
		result = (TextView) frame.findViewById(R.id.message);
		
		SettingItemDTO wsvIPSetting = this.wrapper.getSettingByName(DBConstants.NET_SETTINGS_WSV_IP);
		if ( wsvIPSetting != null ) {
			result.setText(context.getResources().getString(R.string.lbl_current_configured_wsv_ip)+" "+wsvIPSetting.getValue());
		}
		
		// Registered after the stored IP is written to result, so that initial setText does not
		// run it. The timer is null until the first search, so its cancel depends on the
		// surrounding catch.
		result.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				result.setVisibility(View.VISIBLE);
				searchButton.setEnabled(true);
				searchButton.setChecked(false);
				resetButton.setEnabled(true);
				resetButton.setChecked(false);
				progress.setVisibility(View.GONE);
				try{
					timer.cancel();
				}catch ( Exception e ) {
				}
			}
		});
		
		this.vts10NameSetting = wrapper.getSettingByName(DBConstants.NET_SETTINGS_VTS10_NAME);
		TextView editVTS10Name = (TextView) frame.findViewById(R.id.vts10Name);
		String name = "";
		if ( this.vts10NameSetting != null && this.vts10NameSetting.getValue() != null ) 
			name = this.vts10NameSetting.getValue();
		
		editVTS10Name.setText(name);
		
		
	}

	@Override
	public void onClick(View v) {
		if ( v == searchButton ) {
			searchButton.setEnabled(false);
			resetButton.setEnabled(false);
			progress.setVisibility(View.VISIBLE);
			result.setVisibility(View.INVISIBLE);
			startThread();
		}
		else if (v == resetButton) {
			searchButton.setEnabled(false);
			resetButton.setEnabled(false);
			progress.setVisibility(View.VISIBLE);
			// This path leaves the buttons disabled and the progress bar visible; in this class
			// they are restored only by the text watcher on result.
			SettingsDialogs.showDialog(ctx, 1009);
		}
		else if ( v == masterButton ) {
			// A ToggleButton click flips its own checked state, so master is forced back to
			// checked; clicking it again keeps it selected instead of leaving neither toggle on.
			// "1" is the value the constructor reads as master.
			masterButton.setChecked(true);
			secondaryButton.setChecked(false);
			wsvMasterSetting.setValue("1");
			wrapper.updateSettings(wsvMasterSetting);
		}
		else if ( v == secondaryButton ) {
			masterButton.setChecked(false);
			secondaryButton.setChecked(true);
			wsvMasterSetting.setValue("0");
			wrapper.updateSettings(wsvMasterSetting);
		}
		else if ( v == deleteCacheButton ) {
			// The module's existing notifications are removed before the purge entry is added, so
			// the new entry is not removed along with them.
			wrapper.removeAllNotificationsOfModule("it.velreria.vimar.domotics");
			
			Date now = new Date();

			NotificationDTO cacheNotification = new NotificationDTO();
			// The current epoch time in milliseconds, written as a decimal string.
			cacheNotification.setTimestamp(""+now.getTime());
			cacheNotification.setModuleName("it.velreria.vimar.domotics");
			cacheNotification.setDisplay(0);
			cacheNotification.setDescription("DOMOTIC_PURGE_CACHE");
			wrapper.addNotification(cacheNotification);
			
			new AlertDialog.Builder(ctx)
				.setIcon(it.velreria.vimar.lib.R.drawable.icon)
				.setTitle(ctx.getResources().getString(R.string.lbl_delete_cache))
				.setMessage(ctx.getResources().getString(R.string.msg_cache_deleted))
				.setNeutralButton(ctx.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
				          dialog.dismiss();
					}
				})
				.show();
		}
	}
	
	private void startThread() {
		thread = new SearchWSV(ctx, result);
		thread.setName("Searching Thread");
		if ( timer != null ) {
			try{
				timer = null;
			}catch ( Exception e ) {
			}
		}
		// The timer is scheduled before the thread starts, so the timeout counts from just before
		// the search begins.
		timer = new Timer();
		// gives up the search after TIMEOUT_DELAY if the thread is still running
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				try {
					if ( thread.running ) {
						thread.interrupt();
						VimarSettingsActivity.getInstance().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								result.setText(ctx.getResources().getString(R.string.msg_wsv_not_found));
								SettingsDialogs.showDialog(ctx, 1012);
							}
						});

					}
				} catch ( Exception e ) {
					
				}
			}
		};
		timer.schedule(task, TIMEOUT_DELAY);
		thread.start();
	}

	@Override
	public void saveChanges() {
		
	}

	@Override
	public void destroy() {
		// Each step has its own guard, so a null timer when no search was run does not stop the
		// thread from being interrupted.
		try{
			timer.cancel();
		}catch ( Exception e ) {
		}
		try{
			if ( thread != null && thread.isAlive() )
				thread.interrupt();
		}catch ( Exception e ) {
		}
	}

	@Override
	public void resume() {
		
	}

}
