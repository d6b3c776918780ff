/*
 * Settings screen with a button that opens the system Ethernet settings activity, named by package
 * and class, and an offline-mode toggle whose start state comes from the OFFLINE system flag.
 */
package it.velreria.vimar.settings.layouts;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.VimarConstants;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.dialogs.SettingsDialogs;

public class NetLayout extends SwitchableLayout{
	private ContentDataWrapper wrapper;
	private LinearLayout frame;
	private LayoutInflater inflater;
	private Button buttonConf;
	private StatusFlagDTO offlineFlag;
	public ToggleButton offLineModeButton = null;

	public NetLayout(Context context) {
		super(context);
		wrapper = new ContentDataWrapper(context);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		frame = (LinearLayout) inflater.inflate(R.layout.settings_external_net_layout, this);

		buttonConf = (Button) frame.findViewById(R.id.buttonConf);
		buttonConf.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		    	intent.setClassName(VimarConstants.ETHERNET_SETTINGS_PACKAGE, VimarConstants.ETHERNET_SETTINGS_CLASS);
		    	// Started through the settings activity's shared instance, so that activity has to
		    	// exist when the button is pressed.
		    	VimarSettingsActivity.getInstance().startActivity(intent);
				
			}
		});
		offlineFlag = wrapper.getSystemFlag("OFFLINE");
		offLineModeButton = (ToggleButton) frame.findViewById(R.id.offLineModeButton);
		// A flag value of 0 checks the toggle; any other value leaves it as inflated.
		if (offlineFlag.getValue() == 0) {
			offLineModeButton.setChecked(true);
		}
		offLineModeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The click also flips the toggle itself; nothing here writes the flag, it only
				// opens settings dialog 1003.
				SettingsDialogs.showDialog(mContext, 1003);
			}
		});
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
