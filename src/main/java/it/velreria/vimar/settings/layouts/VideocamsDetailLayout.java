/*
 * Provides the settings screen for adding or editing one camera entry, which is stored either as
 * an analog camera (a description, a targa and an id from 0 to 16) or as an IP camera whose
 * settings are packed into a JSON string in the item's value. The constructor loads the item,
 * builds the fitting form and wires listeners; three sets of toggle listeners keep the choices
 * exclusive and enable the fields each codec uses. Confirm sets cancel to false before saveChanges
 * writes through ContentDataWrapper; for analog cameras it then broadcasts the analog list. Cancel
 * calls reset and writes the original values back.
 */
package it.velreria.vimar.settings.layouts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.MainModule.activities.MainActivity;
import it.velreria.vimar.lib.beans.ConfigurableItemDTO;
import it.velreria.vimar.lib.beans.IPCameraDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.VimarConstants;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.beans.ConfigItem;
import it.velreria.vimar.settings.utils.DoneOnEditorActionListener;
import it.velreria.vimar.settings.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class VideocamsDetailLayout extends SwitchableLayout implements View.OnClickListener {
	
	/**
	 * Context used for adapters, the broadcast and building the next layout.
	 */
	private Context ctx;
	private LayoutInflater inflater;
	private LinearLayout layout;
	/**
	 * Item being edited; the constructor creates a new one when none is passed, and saveChanges
	 * and reset write into it before storing it.
	 */
	private ConfigurableItemDTO item;
	private EditText descriptionField;
	
	/**
	 * Current spinner choices, set when the form is filled and by the spinner listeners, then
	 * copied into the item by saveChanges.
	 */
	private String selected_targa = null;
	private String selected_id = null;
	
	private ContentDataWrapper wrapper;
	private Spinner idList, targaList;
	
	/**
	 * Values captured when the analog form is filled, so reset can write them back after an edit
	 * is abandoned.
	 */
	private String original_targa = null;
	private String original_id = null;
	private String original_descr = "";
	
	private LinearLayout analog_camera_layout;
	private ScrollView ip_camera_layout;
	private LinearLayout camera_types;
	private ToggleButton ip_camera_toggle;
	private ToggleButton analog_camera_toggle;
	private ToggleButton mjpeg_mobotix_toggle;
	private ToggleButton mjpeg_axis_toggle;
	private ToggleButton rtsp_toggle;
	private ToggleButton elvox_toggle;
	private ToggleButton http_toggle;
	private ToggleButton https_toggle;
	private EditText ip_camera_description_text;
	
	/**
	 * Settings parsed from the stored JSON of an existing IP camera; it stays null for a new item
	 * or when the stored value cannot be parsed as JSON.
	 */
	private IPCameraDTO ip_camera_item;
	
	private EditText username;
	private EditText passwd;
	private EditText ip_address;
	private EditText ip_port;
	private EditText channel;
	private EditText width;
	private EditText height;
	private Spinner elvox_stream;
	/**
	 * Set only by the codec and protocol toggle listeners, never from the stored JSON directly,
	 * and read by getJSON(null) when saving.
	 */
	private String cam_codec = "";
	private String network_protocol = "";
	
	/**
	 * True when the item is or will be saved as an IP camera; the type toggles change it while the
	 * form is open.
	 */
	private boolean isIpCamera = false;
	/**
	 * True while the item is new and not yet stored; saveChanges clears it after the first insert
	 * so later saves update instead.
	 */
	private boolean insertFlag = false;
	/**
	 * Stays true until Confirm is pressed, so saveChanges only touches the in-memory item and the
	 * reload flag while it is true.
	 */
	private boolean cancel = true;
	
	/**
	 * An existing item with a null targa is treated as an IP camera; a null item starts insert
	 * mode with type VIDEOCAM.
	 */
	public VideocamsDetailLayout(Context context, ConfigurableItemDTO passedItem) {
		super(context);
		ctx = context;
		item = passedItem;
		if (item == null) {
			item = new ConfigurableItemDTO();
			item.setItem_type("VIDEOCAM");
			insertFlag = true;
		} else if(item.getTarga()==null){
			// cameras without a targa are stored as IP cameras
			isIpCamera = true;
		}else
			Log.e("TAG", "TArga: "+item.getTarga());
		
		wrapper = new ContentDataWrapper(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (LinearLayout) inflater.inflate(R.layout.settings_camera_detail_layout, this);
		
		camera_types = (LinearLayout) layout.findViewById(R.id.cameraTypes);
		analog_camera_layout = (LinearLayout) layout.findViewById(R.id.detailContainer);
		ip_camera_layout = (ScrollView) layout.findViewById(R.id.ipCameraDetailContainer);
		analog_camera_toggle = (ToggleButton) layout.findViewById(R.id.analogCamera);
		analog_camera_toggle.setOnCheckedChangeListener(onCameraTypeChangeListener);
		ip_camera_toggle = (ToggleButton) layout.findViewById(R.id.ipCamera);
		ip_camera_toggle.setOnCheckedChangeListener(onCameraTypeChangeListener);
		
		// In edit mode the type row is hidden, so an existing camera keeps its type and only its
		// own form is filled.
		if (!insertFlag) {
			camera_types.setVisibility(View.GONE);
			if(isIpCamera){
				// Checking the IP toggle first runs the type listener, which hides the analog
				// form, shows the IP form and sets isIpCamera.
				ip_camera_toggle.setChecked(true);
				try {
					// A parse failure leaves ip_camera_item null, and populateIpCameraLayout then
					// wires the controls without filling them.
					ip_camera_item = createNewIpCameraItemFromJsonObj(new JSONObject(item.getValue()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				populateIpCameraLayout();
			}
			else{
				populateAnalogCameraLayout();
			}
		} else {
			// A new item gets both forms, since the user can still switch type; checking the
			// analog toggle last makes the analog form the visible default.
			populateAnalogCameraLayout();
			populateIpCameraLayout();
			analog_camera_toggle.setChecked(true);
		}
		
		
		
		
		Button cancelButton = (Button) layout.findViewById(R.id.buttonCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// reset writes the original values back for an edited item before the list layout
				// replaces this one.
				reset();
				VimarSettingsActivity.getInstance().switchLayout(VideocamsDetailLayout.this, new VideocamsLayout(ctx));
			}
		});
		
		Button confirmButton = (Button) layout.findViewById(R.id.buttonConfirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Must be cleared before saveChanges, which writes to storage only while cancel is
				// false.
				cancel=false;
				saveChanges();
				if(!isIpCamera){
					final ArrayList<ConfigItem> cameras = new ArrayList<ConfigItem>();

					// The stored cameras are read and the broadcast is sent on a separate thread;
					// the layout switch below runs at once without waiting for it.
					new Thread(new Runnable(){
						@Override
						public void run(){
							// Only entries with a non-null targa are analog cameras, so IP cameras
							// are left out of the list; each is sent as ConfigItem(value, targa,
							// description, 0).
							ArrayList<ConfigurableItemDTO> items = wrapper.getConfigurableItemByType("VIDEOCAM");

							if (items != null){
								for (ConfigurableItemDTO confItem: items){
									if (confItem.getTarga() != null){
										ConfigItem camera = new ConfigItem(confItem.getValue(), confItem.getTarga(), confItem.getDescription(), 0);
										cameras.add(camera);
									}
								}
							}

							// broadcast the analog cameras to the VTS10 interface
							Bundle bundle = new Bundle();
							bundle.putParcelableArrayList("ANALOG_CAMERAS_KEY", cameras);
							Intent sendingIntent = new Intent();  
							sendingIntent.setAction("com.vimar.vts10itf.VTS10_CONFIG_UPDATE");
							sendingIntent.putExtras(bundle);
							ctx.sendBroadcast(sendingIntent);
						}
					}).start();
				}
				VimarSettingsActivity.getInstance().switchLayout(VideocamsDetailLayout.this, new VideocamsLayout(ctx));
			}
		});
		
		
	}
	
	/**
	 * Builds the analog form in code: a single-line description field, then the targa spinner and
	 * the id spinner, added to analog_camera_layout in that order.
	 */
	private void populateAnalogCameraLayout(){
		descriptionField = new EditText(layout.getContext());
		descriptionField.setSingleLine(true);
		descriptionField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		descriptionField.setOnEditorActionListener(new DoneOnEditorActionListener());
		original_descr = item.getDescription();
		descriptionField.setText(original_descr);
		analog_camera_layout.addView(descriptionField);


		
		
		// Finds the stored targa in VimarConstants.VIDEOCAM_TARGAS; a null or unknown targa leaves
		// pos at 0, so the first entry is shown.
		int pos = 0;
		final String[] targas = VimarConstants.VIDEOCAM_TARGAS;
		selected_targa = (item.getTarga() == null) ? "" : item.getTarga();
		original_targa = selected_targa;
		try {
			for (int i = 0; i < targas.length; i++) {
				if (targas[i].equals(selected_targa)) {
					pos = i;
					break;
				}
			}
		} 
		catch (Exception ignored) {}

		targaList = (Spinner) inflater.inflate(it.velreria.vimar.lib.R.layout.settings_spinner_layout, null);
		ArrayAdapter<String> targaAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, targas);
		targaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		targaList.setAdapter(targaAdapter);
		targaList.setSelection(pos);
		targaList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				selected_targa = (String) parent.getItemAtPosition(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		analog_camera_layout.addView(targaList);



		pos = 0;
		// The id spinner offers the strings "0" to "16"; a stored value of "5" selects position 5,
		// and an empty or other value leaves position 0.
		final String[] ids = new String[17];		
		selected_id = (item.getValue() == null) ? "" : item.getValue();
		original_id = selected_id;
		try {
			for (int i = 0; i < ids.length; i++) {
				ids[i] = "" + i;
				if (ids[i].equals(selected_id)) {
					pos = i;
				}
			}
		} 
		catch (Exception ignored) {}
		
		idList = (Spinner) inflater.inflate(it.velreria.vimar.lib.R.layout.settings_spinner_layout, null);
		ArrayAdapter<String> idAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, ids);
		idAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		idList.setAdapter(idAdapter);
		idList.setSelection(pos);
		idList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				selected_id = (String) parent.getItemAtPosition(pos);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		analog_camera_layout.addView(idList);
	}

	
	/**
	 * Looks up the IP form controls inside ip_camera_layout and attaches the listeners; both
	 * protocol toggles start unchecked and disabled until a codec that uses them is chosen.
	 */
	private void populateIpCameraLayout(){
		mjpeg_mobotix_toggle = (ToggleButton) ip_camera_layout.findViewById(R.id.buttonMJPG_MOBOTIX);
		mjpeg_mobotix_toggle.setOnCheckedChangeListener(onCameraProtocolChangeListener);
		mjpeg_axis_toggle = (ToggleButton) ip_camera_layout.findViewById(R.id.buttonMJPG_AXIS);
		mjpeg_axis_toggle.setOnCheckedChangeListener(onCameraProtocolChangeListener);
		rtsp_toggle = (ToggleButton) ip_camera_layout.findViewById(R.id.buttonRtsp);
		rtsp_toggle.setOnCheckedChangeListener(onCameraProtocolChangeListener);
		elvox_toggle = (ToggleButton) ip_camera_layout.findViewById(R.id.buttonElvox);
		elvox_toggle.setOnCheckedChangeListener(onCameraProtocolChangeListener);
		
		http_toggle = (ToggleButton) ip_camera_layout.findViewById(R.id.buttonHttp);
		http_toggle.setOnCheckedChangeListener(onNetworkProtocolChangeListener);
		http_toggle.setChecked(false);
		http_toggle.setEnabled(false);
		https_toggle = (ToggleButton) ip_camera_layout.findViewById(R.id.buttonHttps);
		https_toggle.setOnCheckedChangeListener(onNetworkProtocolChangeListener);
		https_toggle.setChecked(false);
		https_toggle.setEnabled(false);
		
		ip_camera_description_text	= (EditText) ip_camera_layout.findViewById(R.id.ipCameraDescriptionText);
		username = (EditText) ip_camera_layout.findViewById(R.id.username);
		passwd = (EditText) ip_camera_layout.findViewById(R.id.passwd);
		ip_address = (EditText) ip_camera_layout.findViewById(R.id.ip_address);
		ip_port = (EditText) ip_camera_layout.findViewById(R.id.ip_port);
		channel = (EditText) ip_camera_layout.findViewById(R.id.channel);
		width = (EditText) ip_camera_layout.findViewById(R.id.width);
		height = (EditText) ip_camera_layout.findViewById(R.id.height);
		elvox_stream = (Spinner) ip_camera_layout.findViewById(R.id.elvox_stream);
		if(ip_camera_item!=null){
			ip_camera_description_text.setText(ip_camera_item.getName());
			if(ip_camera_item.getCamCodec().equals("MJPG_MOBOTIX")){
				mjpeg_mobotix_toggle.setChecked(true);
				if(ip_camera_item.getNetworkProtocol().equals("http://"))
					http_toggle.setChecked(true);
				else
					https_toggle.setChecked(true);
			}
			else if(ip_camera_item.getCamCodec().equals("MJPG_AXIS")){
				mjpeg_axis_toggle.setChecked(true);
				if(ip_camera_item.getNetworkProtocol().equals("http://"))
					http_toggle.setChecked(true);
				else
					https_toggle.setChecked(true);
			}
			else if(ip_camera_item.getCamCodec().equals("RTSP"))
				rtsp_toggle.setChecked(true);
			else
				elvox_toggle.setChecked(true);
			
			username.setText(ip_camera_item.getUsername());
			passwd.setText(ip_camera_item.getPassword());
			ip_address.setText(ip_camera_item.getIpAddress());
			ip_port.setText(ip_camera_item.getIpPort());
			// A channel of -1 marks a value that was missing or not a number, and is shown as an
			// empty field.
			channel.setText(""+(ip_camera_item.getChannel()==-1 ? "" : ip_camera_item.getChannel()));
			width.setText(ip_camera_item.getWidth());
			height.setText(ip_camera_item.getHeight());
			elvox_stream.setSelection(ip_camera_item.getElvoxStreamIndex());
		}
	}
	
	/**
	 * Keeps exactly one of the two type toggles checked. Checking one unchecks the other, which
	 * re-enters this listener with isChecked false; since one toggle is then checked, nothing is
	 * re-checked. Unchecking the active toggle directly finds both off and checks it again.
	 */
	private CompoundButton.OnCheckedChangeListener onCameraTypeChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(buttonView == analog_camera_toggle){
				if(isChecked){
					ip_camera_toggle.setChecked(false);
					ip_camera_layout.setVisibility(View.GONE);
					analog_camera_layout.setVisibility(View.VISIBLE);
					isIpCamera = false;
				}
				else if(!analog_camera_toggle.isChecked() && !ip_camera_toggle.isChecked())
					analog_camera_toggle.setChecked(true);
			}
			else if(buttonView == ip_camera_toggle){
				if(isChecked){
					analog_camera_toggle.setChecked(false);
					analog_camera_layout.setVisibility(View.GONE);
					ip_camera_layout.setVisibility(View.VISIBLE);
					isIpCamera = true;
				}
				else if(!ip_camera_toggle.isChecked() && !analog_camera_toggle.isChecked())
					ip_camera_toggle.setChecked(true);
			}
		}
	};
	
	/**
	 * Works like a radio group over the four codec toggles and sets cam_codec. Each choice enables
	 * only the fields its codec uses and sets the focus order for the next-field key. Unchecking
	 * the active codec with no other checked re-checks it, so once one is chosen one stays chosen.
	 */
	private CompoundButton.OnCheckedChangeListener onCameraProtocolChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(buttonView == mjpeg_mobotix_toggle){
				if(isChecked){
					cam_codec = "MJPG_MOBOTIX";
					mjpeg_axis_toggle.setChecked(false);
					rtsp_toggle.setChecked(false);
					elvox_toggle.setChecked(false);
					
					http_toggle.setEnabled(true);
					http_toggle.setChecked(true);
					https_toggle.setEnabled(true);
					
					ip_port.setEnabled(true);
					ip_port.setFocusable(true);
					ip_port.setFocusableInTouchMode(true);
					username.setEnabled(false);
					username.setFocusable(false);
					passwd.setEnabled(false);
					passwd.setFocusable(false);
					channel.setEnabled(false);
					channel.setFocusable(false);
					
					// Limits the address to digits and dots; focus moves from address to port to
					// width, skipping the disabled channel field.
					ip_address.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
					ip_address.setNextFocusDownId(ip_port.getId());
					ip_port.setNextFocusDownId(width.getId());
					
					elvox_stream.setEnabled(false);
				}
				else if(!mjpeg_mobotix_toggle.isChecked() && !mjpeg_axis_toggle.isChecked() && !rtsp_toggle.isChecked() && !elvox_toggle.isChecked())
					mjpeg_mobotix_toggle.setChecked(true);
			}
			else if(buttonView == mjpeg_axis_toggle){
				if(isChecked){
					cam_codec = "MJPG_AXIS";
					mjpeg_mobotix_toggle.setChecked(false);
					rtsp_toggle.setChecked(false);
					elvox_toggle.setChecked(false);
					
					http_toggle.setEnabled(true);
					http_toggle.setChecked(true);
					https_toggle.setEnabled(true);
					
					ip_port.setEnabled(true);
					ip_port.setFocusable(true);
					ip_port.setFocusableInTouchMode(true);
					username.setEnabled(false);
					username.setFocusable(false);
					passwd.setEnabled(false);
					passwd.setFocusable(false);
					// Unlike the other MJPG codec, this one uses the channel field, so the focus
					// order goes address, port, channel.
					channel.setEnabled(true);
					channel.setFocusable(true);
					channel.setFocusableInTouchMode(true);
					
					ip_address.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
					ip_address.setNextFocusDownId(ip_port.getId());
					ip_port.setNextFocusDownId(channel.getId());
					
					elvox_stream.setEnabled(false);
				}
				else if(!mjpeg_axis_toggle.isChecked() && !mjpeg_mobotix_toggle.isChecked() && !rtsp_toggle.isChecked() && !elvox_toggle.isChecked())
					mjpeg_axis_toggle.setChecked(true);
			}
			else if(buttonView == rtsp_toggle){
				if(isChecked){
					cam_codec = "RTSP";
					mjpeg_mobotix_toggle.setChecked(false);
					mjpeg_axis_toggle.setChecked(false);
					elvox_toggle.setChecked(false);
					
					// RTSP uses neither protocol toggle; unchecking them does not clear
					// network_protocol, which keeps its last value.
					http_toggle.setChecked(false);
					http_toggle.setEnabled(false);
					https_toggle.setChecked(false);
					https_toggle.setEnabled(false);
					
					username.setEnabled(false);
					username.setFocusable(false);
					passwd.setEnabled(false);
					passwd.setFocusable(false);
					channel.setEnabled(false);
					channel.setFocusable(false);
					
					ip_port.setEnabled(false);
					ip_port.setFocusable(false);
					
					// The address field accepts any text here instead of only digits and dots, and
					// focus jumps from the address straight to width.
					ip_address.setKeyListener(TextKeyListener.getInstance());
					ip_address.setNextFocusDownId(width.getId());
					
					elvox_stream.setEnabled(false);
				}
				else if(!rtsp_toggle.isChecked() && !mjpeg_mobotix_toggle.isChecked() && !mjpeg_axis_toggle.isChecked() && !elvox_toggle.isChecked())
					rtsp_toggle.setChecked(true);
			}
			else if(buttonView == elvox_toggle){
				// The fourth codec is the only one that enables username, password and the stream
				// spinner, along with port and channel.
				if(isChecked){
					cam_codec = "ELVOX";
					mjpeg_mobotix_toggle.setChecked(false);
					mjpeg_axis_toggle.setChecked(false);
					rtsp_toggle.setChecked(false);
					
					http_toggle.setChecked(false);
					http_toggle.setEnabled(false);
					https_toggle.setChecked(false);
					https_toggle.setEnabled(false);
					
					username.setEnabled(true);
					username.setFocusable(true);
					username.setFocusableInTouchMode(true);
					passwd.setEnabled(true);
					passwd.setFocusable(true);
					passwd.setFocusableInTouchMode(true);
					ip_port.setEnabled(true);
					ip_port.setFocusable(true);
					ip_port.setFocusableInTouchMode(true);
					channel.setEnabled(true);
					channel.setFocusable(true);
					channel.setFocusableInTouchMode(true);
					
					ip_address.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
					ip_address.setNextFocusDownId(ip_port.getId());
					ip_port.setNextFocusDownId(channel.getId());
					
					elvox_stream.setEnabled(true);
				}
				else if(!elvox_toggle.isChecked() && !mjpeg_mobotix_toggle.isChecked() && !mjpeg_axis_toggle.isChecked() && !rtsp_toggle.isChecked())
					elvox_toggle.setChecked(true);
					
			}
		}
	};
	
	/**
	 * Keeps http and https exclusive and records the chosen prefix in network_protocol. Leaving
	 * both unchecked is refused only while an MJPG codec is checked; the other codecs uncheck both
	 * freely.
	 */
	private CompoundButton.OnCheckedChangeListener onNetworkProtocolChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(buttonView == http_toggle){
				if(isChecked){
					network_protocol = "http://";
					https_toggle.setChecked(false);
				}
				else if(!http_toggle.isChecked() && !https_toggle.isChecked())
					if(mjpeg_mobotix_toggle.isChecked() || mjpeg_axis_toggle.isChecked())
						http_toggle.setChecked(true);
			}
			else if(buttonView == https_toggle){
				if(isChecked){
					network_protocol = "https://";
					http_toggle.setChecked(false);
				}
				else if(!https_toggle.isChecked() && !http_toggle.isChecked())
					if(mjpeg_mobotix_toggle.isChecked() || mjpeg_axis_toggle.isChecked())
						https_toggle.setChecked(true);
			}
		}
	};
	
	/**
	 * Reads the same keys getJSON writes. A missing channel or one that is not an int becomes -1
	 * without stopping the rest; any other missing key ends the parse there and returns the DTO
	 * with only the fields read so far.
	 */
	private IPCameraDTO createNewIpCameraItemFromJsonObj(JSONObject jsonObj) {
		IPCameraDTO ipCamera = new IPCameraDTO();
		try {
			ipCamera.setName(jsonObj.getString("name_tag"));
			ipCamera.setCamCodec(jsonObj.getString("cam_codec_tag"));
			ipCamera.setNetworkProtocol(jsonObj.getString("network_protocol_tag"));
			ipCamera.setUsername(jsonObj.getString("username_tag"));
			ipCamera.setPassword(jsonObj.getString("password_tag"));
			ipCamera.setIpAddress(jsonObj.getString("ip_address_tag"));
			ipCamera.setIpPort(jsonObj.getString("ip_port_tag"));
			try{
				ipCamera.setChannel(jsonObj.getInt("channel_tag"));
			}catch(Exception e){
				ipCamera.setChannel(-1);
				e.printStackTrace();
			}
			ipCamera.setWidth(jsonObj.getString("width_tag"));
			ipCamera.setHeight(jsonObj.getString("height_tag"));
			ipCamera.setElvoxStreamIndex(jsonObj.getInt("elvox_stream_index_tag"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ipCamera;
	}
	
	/**
	 * With a null argument the JSON is built from the current form fields and the listener-set
	 * codec and protocol; with a DTO it is rebuilt from that DTO's stored values, which reset
	 * uses.
	 */
	private JSONObject getJSON(IPCameraDTO item) {
		JSONObject ip_camera = new JSONObject();
		try {
			if(item==null){
				ip_camera.put("name_tag", ip_camera_description_text.getText().toString());
				ip_camera.put("cam_codec_tag", cam_codec);
				ip_camera.put("network_protocol_tag", network_protocol);
				ip_camera.put("ip_address_tag", ip_address.getText().toString());
				String port = ip_port.getText().toString();
				if(port.equals("")){
					// default port for the selected codec / protocol
					if(cam_codec.equals("ELVOX"))
						port = "554";
					else{
						if(network_protocol.equals("https://"))
							port = "443";
						else
							port = "80";
					}
				}
				ip_camera.put("ip_port_tag", port);
				try{
					// A channel field that is empty or not a number is stored as -1, which
					// populateIpCameraLayout later shows as empty.
					ip_camera.put("channel_tag", Integer.parseInt(channel.getText().toString()));
				}catch(Exception e){
					ip_camera.put("channel_tag", -1);
					e.printStackTrace();
				}
				ip_camera.put("width_tag", width.getText().toString());
				ip_camera.put("height_tag", height.getText().toString());
				ip_camera.put("username_tag", username.getText().toString());
				ip_camera.put("password_tag", passwd.getText().toString());
				ip_camera.put("elvox_stream_index_tag", elvox_stream.getSelectedItemPosition());
			}
			else{
				ip_camera.put("name_tag", item.getName());
				ip_camera.put("cam_codec_tag", item.getCamCodec());
				ip_camera.put("network_protocol_tag", item.getNetworkProtocol());
				ip_camera.put("ip_address_tag", item.getIpAddress());
				ip_camera.put("ip_port_tag", item.getIpPort());
				ip_camera.put("channel_tag", item.getChannel());
				ip_camera.put("width_tag", item.getWidth());
				ip_camera.put("height_tag", item.getHeight());
				ip_camera.put("username_tag", item.getUsername());
				ip_camera.put("password_tag", item.getPassword());
				ip_camera.put("elvox_stream_index_tag", item.getElvoxStreamIndex());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ip_camera;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void destroy() {

	}

	@Override
	public void saveChanges() {
		if(!isIpCamera){
			item.setDescription(descriptionField.getText().toString());
			item.setTarga(selected_targa);
			item.setValue(selected_id);
		}
		else{
			// An IP camera is stored with a null targa, which is how the constructor tells the two
			// types apart when the item is edited again.
			JSONObject jsonObj = getJSON(null);
			try {
				item.setDescription(jsonObj.getString("name_tag"));
				item.setTarga(null);
				item.setValue(jsonObj.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (insertFlag && !cancel) {
			// A new item is placed after the existing cameras: with 2 stored, i becomes 3; with
			// none (null or empty list), i becomes 1.
			final ArrayList<ConfigurableItemDTO> items = wrapper.getConfigurableItemByType("VIDEOCAM");
			int i = 0;
			if (items != null)
				i = items.size();
			
			item.setOrder_index(++i);
			wrapper.addConfigurableItem(item);			
			insertFlag = false;
			// first camera added: refresh the main screen
			if (i == 1) {
				Thread thread=new Thread(new Runnable(){
					
					@Override
					public void run(){
						MainActivity.getInstance().refresh();
						
					}
				});
				thread.start();
				
			}
			
			
		} else if(!cancel)
			wrapper.updateConfigurableItem(item);
		Utils.setReloadFlag(wrapper);
	}

	@Override
	public void resume() {

	}
	
	/**
	 * Only edited items are written back, since a new item has nothing stored yet. Analog values
	 * come from the original_* fields captured when the form was filled; IP values are rebuilt
	 * from the DTO parsed when the layout was created.
	 */
	public void reset() {
		if (!insertFlag) {
			if(isIpCamera) {
				// nothing was loaded to restore when the stored value could not be parsed
				if (ip_camera_item == null)
					return;
				item.setDescription(ip_camera_item.getName());
				item.setTarga(null);
				item.setValue(getJSON(ip_camera_item).toString());
			} else {
				item.setDescription(original_descr);
				item.setTarga(original_targa);
				item.setValue(original_id);
			}
			wrapper.updateConfigurableItem(item);
		}
	}

}
