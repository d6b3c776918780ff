/*
 * Detail screen for one ringtone setting: a spinner of ringtone names, a 0–10 volume bar for the
 * ring stream, and Cancel, manage and Confirm buttons that switch to other settings layouts. The
 * constructor reads the saved volume, applies it to the ring stream at once, and selects in the
 * spinner the name stored as the item's value. After that the bar and spinner listeners only
 * update volume_progress and selected_ringtone. saveChanges stores both and applies the volume,
 * while reset writes the values read at construction back; both set the reload flag.
 */
package it.velreria.vimar.settings.layouts;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.lib.beans.ConfigurableItemDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.beans.CurrentState;
import it.velreria.vimar.settings.utils.Utils;

import java.io.File;
import java.io.IOException;

public class RingtoneDetailLayout extends SwitchableLayout implements View.OnClickListener {

	private Context ctx;
	private ConfigurableItemDTO item;
	private LayoutInflater inflater;
	private LinearLayout layout;
	private ContentDataWrapper wrapper;
	private int volume_progress = 0;
	private Spinner ringtonesList;
	private AudioManager am;
	private LinearLayout bar;
	private SeekBar sbar;
	/**
	 * Current spinner choice, written to the item by saveChanges.
	 */
	private String selected_ringtone = null;
	/**
	 * Values read at construction, together with original_volume_progress, which reset writes
	 * back.
	 */
	private String original_ringtone = null;
	private String[] files = null;
	private File ringtone_dir;
	private String[] external_files = null;
	private int external_files_qty = 0;
	private int original_volume_progress = volume_progress;
	private ArrayAdapter<String> adapter;

	public RingtoneDetailLayout(Context context, ConfigurableItemDTO itm) {
		super(context);

		ctx = context;
		item = itm;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (LinearLayout)inflater.inflate(R.layout.settings_detailringtone_layout, this);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout frame = (LinearLayout) layout.findViewById(R.id.detailContainer);

		wrapper = new ContentDataWrapper(context);

		//Setto la barra del volume e i pulsanti

		//Prendo il volume salvato
		original_volume_progress = volume_progress = wrapper.getRingtonesVolume();
		am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		//Setto il volume dei ringtons al valore precedentemente salvato
		volume_progress = wrapper.getRingtonesVolume();
		// Opening the screen sets the ring stream to the saved volume, even if Cancel is pressed
		// later.
		am.setStreamVolume(AudioManager.STREAM_RING ,volume_progress,0);
		
		bar = (LinearLayout) inflater.inflate(it.velreria.vimar.lib.R.layout.volumebar_layout, null);
		sbar = (SeekBar) bar.findViewById(it.velreria.vimar.lib.R.id.volumeSeekBar);
		// The bar position 0–10 is used directly as the ring stream volume index.
		sbar.setMax(10);
		//Setto il progresso della barra al valore precedentemente salvato
		sbar.setProgress(volume_progress);
		sbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				volume_progress = progress;
				
			}
		});

		Button decrease = (Button) bar.findViewById(it.velreria.vimar.lib.R.id.lessVolume);
		decrease.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (volume_progress > 0) {
					// The buttons step volume_progress by one within 0 to max and move the bar to
					// match, and the bar listener then sets volume_progress to the same value; at
					// 3 minus gives 2, at 10 plus does nothing.
					sbar.setProgress(--volume_progress);
				}

			}
		});

		Button increase = (Button) bar.findViewById(it.velreria.vimar.lib.R.id.moreVolume);
		increase.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (volume_progress < sbar.getMax()) {
					sbar.setProgress(++volume_progress);
				}
			}
		});


		AssetManager assetManager = ctx.getAssets();
		//Controllo se su sdcard alternativa sono presenti altre suorie
		ringtone_dir = new File("/sdcard/ringtones");
		external_files = null;
		// The directory is created when missing; list() can still return null, which leaves
		// external_files_qty at 0.
		if (!ringtone_dir.exists()) {
			ringtone_dir.mkdir();
		}
		external_files = ringtone_dir.list(); 
		int pos = 0;
		original_ringtone = selected_ringtone = item.getValue();
		try {
			String[] files_tmp = assetManager.list("ringtones");
			if (external_files != null) {
				external_files_qty = external_files.length;
			}

			// Asset names come first, then names from the card: with 3 assets and 2 card files,
			// files has 5 entries and the card files sit at indices 3 and 4.
			files = new String[files_tmp.length + external_files_qty];
			int i = 0;
			for (i = 0; i < files_tmp.length; i++) {
				files[i] = files_tmp[i];
			}

			i = files_tmp.length;
			for (int j = 0; j < external_files_qty; j++) {
				files[i++] = external_files[j];
			}

			//Ora monto le stringe nel selettore dei ringtone e setto l'elemento che attualmente 
			//risulta selezionato
			for(i = 0; i < files.length; i++) {
				// The first match wins, so a name present in both places selects the asset entry;
				// with no match pos stays 0 and the first entry is shown.
				if (files[i].equals(selected_ringtone)) {
					pos = i;
					break;
				}
			}
		} catch (IOException e) {}

		ringtonesList = (Spinner) inflater.inflate(it.velreria.vimar.lib.R.layout.settings_spinner_layout, null);

		adapter = new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item, files);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ringtonesList.setAdapter(adapter);
		ringtonesList.setSelection(pos);
		ringtonesList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				selected_ringtone = (String) parent.getItemAtPosition(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		frame.addView(ringtonesList);
		//Setto i tasti in basso
		//Attacco i listener
		LinearLayout buttonBarContainer = (LinearLayout) layout.findViewById(R.id.bottomBarContainer);
		LinearLayout buttonBar = (LinearLayout) buttonBarContainer.findViewById(R.id.buttonContainer);

		Button backButton = new Button(ctx);
		backButton.setText(getResources().getString(it.velreria.vimar.lib.R.string.cancel));
		backButton.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_213x60);
		backButton.setWidth(214);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// reset writes the original ringtone and volume back before leaving for the
				// ringtone list.
				reset();
				VimarSettingsActivity.getInstance().switchLayout(RingtoneDetailLayout.this, new RingtonesLayout(ctx));
			}
		});

		buttonBar.addView(backButton);

		Button loadButton = new Button(ctx);
		loadButton.setText(getResources().getString(R.string.lbl_manage_ringtones));
		loadButton.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_213x60);
		loadButton.setWidth(214);
		loadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the manage layout for the same item without saving or resetting.
				VimarSettingsActivity.getInstance().switchLayout(RingtoneDetailLayout.this, new RingtoneManageLayout(ctx,item));
			}
		});

		buttonBar.addView(loadButton);

		Button confirmButton = new Button(ctx);
		confirmButton.setText(getResources().getString(R.string.confirm));
		confirmButton.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_213x60);
		confirmButton.setWidth(214);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RingtoneDetailLayout.this.saveChanges();
				VimarSettingsActivity.getInstance().switchLayout(RingtoneDetailLayout.this, new RingtonesLayout(ctx));
			}
		});

		buttonBar.addView(confirmButton);


		buttonBarContainer.addView(bar);

		CurrentState.currentLayout = this;

	}

	@Override
	public void resume() {
		
	}
	@Override
	public void onClick(View arg0) {


	}

	@Override
	public void destroy() {

	}

	@Override
	public void saveChanges() {
		// The stored volume comes from the bar while the stream gets volume_progress; the bar
		// listener keeps the two equal.
		wrapper.setRingtonesVolume(sbar.getProgress());		
		am.setStreamVolume(AudioManager.STREAM_RING ,volume_progress,0);
		item.setValue(selected_ringtone);
		wrapper.updateConfigurableItem(item);
		setReloadFlag();
	}

	public void setReloadFlag() {
		Utils.setReloadFlag(wrapper);
	}

	public void reset() {
		// switchLayout saves this layout after Cancel too, so the choices go back as well
		selected_ringtone = original_ringtone;
		// setProgress runs the bar listener when the value changes, so volume_progress also
		// returns to the original and a later saveChanges applies that volume.
		sbar.setProgress(original_volume_progress);
		wrapper.setRingtonesVolume(original_volume_progress);
		item.setValue(original_ringtone);
		wrapper.updateConfigurableItem(item);
		Utils.setReloadFlag(wrapper);
	}

}
