/*
 * Presents a video calibration screen where contrast, brightness and color are adjusted on seek
 * bars and applied live through the native door-entry interface. Cancel writes back the values
 * read at construction and Confirm writes the current ones; both then switch to VideocamsLayout.
 * The constructor reads the native values, registers a receiver for ACTION_CALL_EVENT on the
 * settings activity, zeroes the MASTER status flag and fills the camera spinner. destroy() undoes
 * the receiver registration and the flag change and stops the native com session. Choosing a
 * spinner entry maps its targa to an address byte and switches that camera on, while the receiver
 * rebuilds the VideoLayout preview.
 */
package it.velreria.vimar.settings.layouts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.doorentry.natives.VimarApiDoorEntry;
import it.velreria.vimar.lib.beans.ConfigurableItemDTO;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.VimarConstants;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.utils.CameraManager;

import java.util.ArrayList;

public class VideoCalibrationLayout extends SwitchableLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{

	/**
	 * Static, so every instance shares one reference, and each new instance replaces it in its
	 * constructor before any native call is made.
	 */
	private static VimarApiDoorEntry nativeInterface;
	private static final String TAG = VideoCalibrationLayout.class.getSimpleName();
	private Context ctx;
	
	private LinearLayout mainLayout;
	private LinearLayout cameraViewContainer; 
	
	private Button buttonCancel;
	private Button buttonConfirm;
	
	/**
	 * Backup values read from the native side at construction; Cancel writes these three back, so
	 * they are set only in the constructor.
	 */
	private int contrastBckValue;
	private SeekBar contrastSeekBar;
	private int brightnessBckValue;
	private SeekBar brightnessSeekBar;
	private int colorBckValue;
	private SeekBar colorSeekBar;
	private ImageButton buttonDecreaseColor; 
	private ImageButton buttonIncreaseColor;
	private ImageButton buttonDecreaseContrast; 
	private ImageButton buttonIncreaseContrast;
	private ImageButton buttonDecreaseBrightness; 
	private ImageButton buttonIncreaseBrightness;
	
	/**
	 * Stays null when the activity supplies no cameras; when filled, its order matches the spinner
	 * positions used in onItemSelected.
	 */
	private ArrayList<ConfigurableItemDTO> videocams; // videocamere con targa
	
	private ContentDataWrapper wrapper;
	
	private VideoLayout video;
	
    /**
     * masterCurrentValue holds the MASTER value from before the constructor zeroed it, and
     * destroy() writes it back.
     */
    private StatusFlagDTO master;
    private int masterCurrentValue;
    
    /**
     * Runs on each ACTION_CALL_EVENT broadcast. It rebuilds the preview only under the com-type
     * check, destroying the previous VideoLayout before adding the new one to the emptied
     * container.
     */
    private BroadcastReceiver broadCadReceiver=new BroadcastReceiver(){
		
		@Override
		public void onReceive(Context context, Intent intent) {
	    	
	    	// con comType 5 ricrea la vista video
	    	if(getComType() == 5){
	    		
	    		Log.e(TAG, "VIDEO_AUTO_ACTIVATION");
	    		
	    		cameraViewContainer.removeAllViews();
	    		
	    		if(video != null){
					video.destroy();
				}
	    		
	    		video = new VideoLayout(ctx);
	    		cameraViewContainer.addView(video);
	    	}	
				
		}
		
	};
	
	private final static String ACTION_CALL_EVENT="android.intent.action.KEYCODE_VIDEO_CALL_EVENT";
	private Spinner cameraSelector;

	
	public VideoCalibrationLayout(Context context) {
		super(context);
		
		ctx = context;
		// Created before the seek bars are set up, because they read their starting values through
		// it.
		nativeInterface = new VimarApiDoorEntry();
		CameraManager.init(context);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_CALL_EVENT);
		
		// Registered on the activity singleton, so destroy() must unregister it there exactly
		// once; Android throws IllegalArgumentException for a receiver that is not registered.
		VimarSettingsActivity.getInstance().registerReceiver(broadCadReceiver, filter);
		
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		wrapper = new ContentDataWrapper(context);
		
		mainLayout = (LinearLayout) inflater.inflate(R.layout.settings_video_calibration_layout, this);
		
		
		cameraViewContainer = (LinearLayout) mainLayout.findViewById(R.id.cameraViewContainer);
		
		buttonCancel = (Button) mainLayout.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(this);
        
        buttonConfirm = (Button) mainLayout.findViewById(R.id.buttonConfirm);
        buttonConfirm.setOnClickListener(this);
        
        // Each seek bar spans 0..255 and starts at the native value, which is also kept as the
        // backup for Cancel.
        contrastBckValue = nativeInterface.getVideoContrast();
        contrastSeekBar = (SeekBar) mainLayout.findViewById(R.id.contrast_seekBar);
        contrastSeekBar.setMax(255);
        contrastSeekBar.setProgress(contrastBckValue);
        contrastSeekBar.setOnSeekBarChangeListener(this);
        
        brightnessBckValue = nativeInterface.getVideoBrightness();
        brightnessSeekBar = (SeekBar) mainLayout.findViewById(R.id.brightness_seekBar);
        brightnessSeekBar.setMax(255);
        brightnessSeekBar.setProgress(brightnessBckValue);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        
        colorBckValue = nativeInterface.getVideoColor();
        colorSeekBar = (SeekBar) mainLayout.findViewById(R.id.color_seekBar);
        colorSeekBar.setMax(255);
        colorSeekBar.setProgress(colorBckValue);
        colorSeekBar.setOnSeekBarChangeListener(this);
        
        buttonDecreaseColor = (ImageButton) mainLayout.findViewById(R.id.decreaseColor); 
		buttonDecreaseColor.setOnClickListener(this);
		buttonIncreaseColor = (ImageButton) mainLayout.findViewById(R.id.increaseColor);
		buttonIncreaseColor.setOnClickListener(this);
		buttonDecreaseContrast = (ImageButton) mainLayout.findViewById(R.id.decreaseContrast); 
		buttonDecreaseContrast.setOnClickListener(this);
		buttonIncreaseContrast = (ImageButton) mainLayout.findViewById(R.id.increaseContrast);
		buttonIncreaseContrast.setOnClickListener(this);
		buttonDecreaseBrightness = (ImageButton) mainLayout.findViewById(R.id.decreaseBrightness); 
		buttonDecreaseBrightness.setOnClickListener(this);
		buttonIncreaseBrightness = (ImageButton) mainLayout.findViewById(R.id.increaseBrightness);
		buttonIncreaseBrightness.setOnClickListener(this);
        
		cameraSelector = (Spinner) mainLayout.findViewById(R.id.camera_selector);
		
       
        
        master = wrapper.getStatusFlag("MASTER");
        
        // azzera MASTER durante la calibrazione, ripristinato in destroy()
        masterCurrentValue = master.getValue();
        master.setValue(0);
        
        wrapper.setStatusFlag(master);
        
        // Runs last, once cameraSelector has been found.
        populateCameraSpinner();
		
		 
	}
	
	

	/**
	 * Builds the spinner from the activity camera list, keeping only entries whose targa is not
	 * null, in list order. If the list is null or empty it returns with videocams still null; if
	 * no entry has a targa it returns with videocams empty. In both cases no adapter is set.
	 */
	public void populateCameraSpinner() {
		
		ArrayList<ConfigurableItemDTO> tmp_videocams = VimarSettingsActivity.getInstance().getCameraList();
		
		if(tmp_videocams ==null || tmp_videocams.isEmpty()){
			return;
		}
		
		videocams = new ArrayList<ConfigurableItemDTO>();
		for(int i = 0; i < tmp_videocams.size(); i++){
			ConfigurableItemDTO cfg = tmp_videocams.get(i);
			
			if (cfg.getTarga() != null){
				videocams.add(cfg);
			}
		}
		
		if(videocams.isEmpty()){
			return;
		}
		
		
		String[] spinnerItems = new String[videocams.size()];
		
		
		for(int i =0; i < videocams.size(); i++){
			spinnerItems[i] = videocams.get(i).getDescription();
		}
		
		// Labels come from getDescription(), so adapter position i matches videocams.get(i).
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item,spinnerItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cameraSelector.setAdapter(adapter);
		
		// Spinner reports its initial selection once the adapter is set, so the first camera is
		// normally activated without user input.
		cameraSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				activateCamera(videocams.get(position));
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
	}
	
	/**
	 * Looks up the targa, trimmed and compared case-insensitively, in VIDEOCAM_TARGAS, and uses
	 * the same index in TARGA_ADDRESSES, so the two arrays must stay parallel. The item value is
	 * parsed as a decimal int and cast to byte: "3" gives 3, while "300" would become 44. A
	 * non-numeric value throws NumberFormatException. If no targa matches, nothing is sent.
	 */
	public void activateCamera(ConfigurableItemDTO item){
		
		String targa = item.getTarga();
		
		for(int i = 0; i < VimarConstants.VIDEOCAM_TARGAS.length; i++){
			String tmp = VimarConstants.VIDEOCAM_TARGAS[i];
			if(tmp.equalsIgnoreCase(targa.trim())){
				int index = i;
				byte address = VimarConstants.TARGA_ADDRESSES[index];
				byte number=(byte)Integer.parseInt(item.getValue());
				nativeInterface.setTlcOn(address,number);
				// Stops at the first match, so only one camera is switched on per call.
				break;
			}
		}
		
	}

	public int getComType(){
		
		int comType = nativeInterface.getIdnComType();
		
		return comType;
		
	}
	
	@Override
	public void onClick(View v) {
		
		// Cancel restores the backed-up values, undoing anything already applied live by
		// onStopTrackingTouch.
		if(v == buttonCancel){
			nativeInterface.setVideoContrast(contrastBckValue);
			nativeInterface.setVideoBrightness(brightnessBckValue);
			nativeInterface.setVideoColor(colorBckValue);
			VimarSettingsActivity.getInstance().switchLayout(this, new VideocamsLayout(ctx));
		}else if(v == buttonConfirm){
			// Confirm sends the final bar positions even if no release event applied them.
			nativeInterface.setVideoBrightness(brightnessSeekBar.getProgress());
			nativeInterface.setVideoContrast(contrastSeekBar.getProgress());
			nativeInterface.setVideoColor(colorSeekBar.getProgress());
			VimarSettingsActivity.getInstance().switchLayout(this, new VideocamsLayout(ctx));
		}else if(v == buttonDecreaseColor ){
			
			// Each step button moves by 20 and then one more in the same direction, then calls
			// onStopTrackingTouch to apply the value at once. For example, from 100 a decrease
			// gives 79 and an increase gives 121. SeekBar keeps progress within 0..255, so near an
			// end the step settles on the limit.
			int tmp_progress = colorSeekBar.getProgress();
    		tmp_progress = tmp_progress - 20;
    		
    		if (tmp_progress < 0){
    			tmp_progress = 0;
    		}
    		
    		tmp_progress--;
    		colorSeekBar.setProgress(tmp_progress);
    		onStopTrackingTouch(colorSeekBar);
    		
		}else if(v == buttonIncreaseColor ){
			
			int tmp_progress = colorSeekBar.getProgress();
    		tmp_progress += 20;
    		
    		if (tmp_progress > colorSeekBar.getMax()){
    			tmp_progress = colorSeekBar.getMax();
    		}
    		
    		tmp_progress++;
    		colorSeekBar.setProgress(tmp_progress);
    		onStopTrackingTouch(colorSeekBar);
    		
		}else if(v == buttonDecreaseContrast ){
			
			int tmp_progress = contrastSeekBar.getProgress();
    		tmp_progress = tmp_progress - 20;
    		
    		if (tmp_progress < 0){
    			tmp_progress = 0;
    		}
    		
    		tmp_progress--;
    		contrastSeekBar.setProgress(tmp_progress);
    		onStopTrackingTouch(contrastSeekBar);
    		
		}else if(v == buttonIncreaseContrast ){
			
			int tmp_progress = contrastSeekBar.getProgress();
    		tmp_progress += 20;
    		
    		if (tmp_progress > contrastSeekBar.getMax()){
    			tmp_progress = contrastSeekBar.getMax();
    		}
    		
    		tmp_progress++;
    		contrastSeekBar.setProgress(tmp_progress);
    		onStopTrackingTouch(contrastSeekBar);
    		
		}else if(v == buttonDecreaseBrightness ){
			
			int tmp_progress = brightnessSeekBar.getProgress();
    		tmp_progress = tmp_progress - 20;
    		
    		if (tmp_progress < 0){
    			tmp_progress = 0;
    		}
    		
    		tmp_progress--;
    		brightnessSeekBar.setProgress(tmp_progress);
    		onStopTrackingTouch(brightnessSeekBar);
    		
		}else if(v == buttonIncreaseBrightness ){
			
			int tmp_progress = brightnessSeekBar.getProgress();
    		tmp_progress += 20;
    		
    		if (tmp_progress > brightnessSeekBar.getMax()){
    			tmp_progress = brightnessSeekBar.getMax();
    		}
    		
    		tmp_progress++;
    		brightnessSeekBar.setProgress(tmp_progress);
    		onStopTrackingTouch(brightnessSeekBar);
    		
		}
		
		
	}

	@Override
	public void destroy() {
		VimarSettingsActivity.getInstance().unregisterReceiver(broadCadReceiver);
	
		if(video !=null){
			video.destroy();
		}
		
		master.setValue(masterCurrentValue);
		wrapper.setStatusFlag(master);
		
		nativeInterface.setIdnComStop();
		
	}

	@Override
	public void saveChanges() {
	
		
	}
	
	@Override
	public void resume() {
		
	}
	
	
	/**
	 * Left empty, so dragging does not change the video; values are sent only on release.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	
	/**
	 * Shared by touch release and the step buttons, and sends only the value of the bar passed in.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		if(seekBar == contrastSeekBar){
			nativeInterface.setVideoContrast(contrastSeekBar.getProgress());
		}else if(seekBar == brightnessSeekBar){
			nativeInterface.setVideoBrightness(brightnessSeekBar.getProgress());
		}else if(seekBar == colorSeekBar){
			nativeInterface.setVideoColor(colorSeekBar.getProgress());
		}
		
	}

}
