/*
 * Builds a smaller information page that shows only the MAC address and serial number from the
 * door-entry API. Each value is appended to the caption already in the layout. Nothing changes
 * after construction, and the lifecycle and click methods are empty.
 */
package it.velreria.vimar.settings.layouts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.doorentry.natives.VimarApiDoorEntry;

/**
 * InfoReservedLayout Class
 * 
 * Provide Vimar System information only for reserved users
 * 
 */

public class InfoReservedLayout extends SwitchableLayout implements android.view.View.OnClickListener {
	private LayoutInflater inflater;
	private LinearLayout frame;

	public InfoReservedLayout(Context context) {
		super(context);
		//inflate container layout
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the reserved info views to this layout before they are
		// looked up.
		frame = (LinearLayout) inflater.inflate(R.layout.settings_system_info_reserved_layout, this);

		// getting mac address and serial number through Jni API
		TextView mac_address = (TextView) frame.findViewById(R.id.mac_address);
		TextView serial_number = (TextView) frame.findViewById(R.id.serial_number);
		VimarApiDoorEntry doorEntryApi = new VimarApiDoorEntry();
		// These calls have no try block, so an exception from the door-entry API escapes the
		// constructor, and no fallback caption is set.
		String macAddress = mac_address.getText() + " : " + doorEntryApi.getMacAddress();
		String serialNumber = serial_number.getText() + " : " + doorEntryApi.getSerialNumber();
		mac_address.setText(macAddress);
		serial_number.setText(serialNumber);
		
	}
	
	@Override
	public void onClick(View v) {
		
	}

	public void destroy() {

	}

	public void saveChanges() {
		
	}

	public void resume() {
		
	}

}
