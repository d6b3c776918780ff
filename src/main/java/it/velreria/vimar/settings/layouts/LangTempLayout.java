/*
 * Lets the user pick the UI language from a spinner and the temperature unit from a pair of
 * toggles, reading and writing both through ContentDataWrapper settings. A language change pushes
 * a new locale into the system configuration, switches the default input method, stores the choice
 * and restarts MainActivity while closing the settings screen. The two temperature toggles act as
 * a radio pair: checking one unchecks the other and saves its unit, and the last checked one
 * cannot be cleared.
 */
package it.velreria.vimar.settings.layouts;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.MainModule.activities.MainActivity;
import it.velreria.vimar.lib.beans.SettingItemDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.DBConstants;
import it.velreria.vimar.lib.model.VimarConstants;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.utils.Utils;

import java.util.List;
import java.util.Locale;

public class LangTempLayout extends SwitchableLayout implements CompoundButton.OnCheckedChangeListener{
	
	private LayoutInflater inflater;
	private LinearLayout frame;
	
	//contenet provider
	private ContentDataWrapper wrapper;
	
	//views variables
	private ToggleButton buttonC;
	private ToggleButton buttonF;
	
	//settings variables
	private SettingItemDTO localeSetting;
	private SettingItemDTO tempSetting;
	
	public LangTempLayout(Context context) {
		super(context);
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		frame = (LinearLayout) inflater.inflate(R.layout.settings_lang_temp_layout, this);
		
		wrapper = new ContentDataWrapper(context);
		
		//verifico se la tastiera cinese è disponibile
		InputMethodManager imeManager = (InputMethodManager) VimarSettingsActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
		List<InputMethodInfo> infoList = imeManager.getInputMethodList();

		// Scans the installed input methods for the exact Pinyin IME id; the result decides later
		// whether a Chinese locale can switch to that keyboard.
		boolean tmp_has_chinese_keyboard = false;
		
		for (InputMethodInfo i : infoList) {
			if (i.getId().equals("com.android.inputmethod.pinyin/.PinyinIME")) {
				tmp_has_chinese_keyboard = true;
				break;
			}
		}
		
		// Copied into a final local because the anonymous spinner listener below can only capture
		// final locals.
		final boolean has_chinese_keyboard = tmp_has_chinese_keyboard;
		
		//recupero l'oggetto representativ dell'impostazione della lingua
		localeSetting = wrapper.getSettingByName(DBConstants.LOCAL_SETTINGS_LOCALE);
		
		// Display names are kept in the same order as VimarConstants.LANGUAGES, so a spinner
		// position indexes both arrays.
		String[] languages = new String[VimarConstants.LANGUAGES.length];
		int i = 0;
		for (Locale locale: VimarConstants.LANGUAGES) {
			languages[i] = locale.getDisplayLanguage();
			i++;
		}
		
		// The loop does not break, so the last matching name wins; with no match selected stays
		// -1.
		int selected = -1;
		for (int j = 0; j < languages.length; j++)
			if (languages[j].equals(Locale.getDefault().getDisplayLanguage())) selected = j;

		ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, languages);
		Spinner languageSpinner = (Spinner) frame.findViewById(R.id.languageSpinner);
		languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		languageSpinner.setAdapter(languageAdapter);
		languageSpinner.setSelection(selected);
		languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				try {
					IActivityManager am = ActivityManagerNative.getDefault();
					Configuration config = am.getConfiguration();
					if (config == null)
							config = new Configuration();
					// pos comes from the spinner and is used directly as an index into LANGUAGES,
					// relying on the parallel order built above.
					config.locale = Utils.getLocaleByLang(VimarConstants.LANGUAGES[pos].getLanguage());
					// The spinner is preselected with the current language, so its first selection
					// callback compares equal here and does nothing; only a real change goes
					// further.
					if (!config.locale.getDisplayLanguage().equals(Locale.getDefault().getDisplayLanguage())) {
						
						// Chinese with the Pinyin IME present makes it the only enabled and
						// default method; any other language, or Chinese without that IME, falls
						// back to LatinIME, written only when it is not already the default.
						if (config.locale.getLanguage().equals("zh") && has_chinese_keyboard) {
							try {
								Settings.Secure.putString(VimarSettingsActivity.getInstance().getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, "com.android.inputmethod.pinyin/.PinyinIME");
								Settings.Secure.putString(VimarSettingsActivity.getInstance().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.android.inputmethod.pinyin/.PinyinIME");
							} catch (Exception  e) {
								e.printStackTrace();
							}
						} else if (!"com.android.inputmethod.latin/.LatinIME".equals(Settings.Secure.getString(VimarSettingsActivity.getInstance().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD))) {
							try {
								Settings.Secure.putString(VimarSettingsActivity.getInstance().getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, "com.android.inputmethod.latin/.LatinIME");
								Settings.Secure.putString(VimarSettingsActivity.getInstance().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.android.inputmethod.latin/.LatinIME");
							} catch (Exception  e) {
								e.printStackTrace();
							}
						} 
						// The chosen language is stored in the settings DB before the
						// configuration is pushed and the app restarts, which follow in this
						// order.
						config.userSetLocale = true;
						localeSetting.setValue(config.locale.getLanguage());
						wrapper.updateSettings(localeSetting);
						am.updateConfiguration(config);
						// Tells the backup service that the system settings provider changed.
						BackupManager.dataChanged("com.android.providers.settings");
						MainActivity.getInstance().restart();
						VimarSettingsActivity.getInstance().finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

		
		tempSetting = wrapper.getSettingByName(DBConstants.LOCAL_SETTINGS_TEMPERATURE);
		
		buttonC = (ToggleButton) frame.findViewById(R.id.buttonC);
		buttonF = (ToggleButton) frame.findViewById(R.id.buttonF);
		
		// The toggles are set before the listeners are attached at 147, so loading the stored unit
		// causes no write back.
		if (tempSetting.getValue().equals(DBConstants.TEMPERATURE_C))  buttonC.setChecked(true);
		else  if (tempSetting.getValue().equals(DBConstants.TEMPERATURE_F))  buttonF.setChecked(true);
		
		buttonC.setOnCheckedChangeListener(this);
		buttonF.setOnCheckedChangeListener(this);
	}

	@Override
	public void destroy() {
		
	}

	@Override
	public void saveChanges() {
		
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		// Checking C calls buttonF.setChecked(false), which re-enters here for F with isChecked
		// false; C is already checked, so the guard at 178 leaves F off.
		if (v == buttonC) {
			if (isChecked) {
				buttonF.setChecked(false);
				tempSetting.setValue(DBConstants.TEMPERATURE_C);
				wrapper.updateSettings(tempSetting);
			} else {
				// Unchecking the only checked button turns it straight back on, so exactly one
				// unit stays selected.
				if (!buttonC.isChecked() && !buttonF.isChecked())
					buttonC.setChecked(true);
			}
		} else if (v == buttonF) {
			if (isChecked) {
				buttonC.setChecked(false);
				tempSetting.setValue(DBConstants.TEMPERATURE_F);
				wrapper.updateSettings(tempSetting);
			} else {
				if (!buttonF.isChecked() && !buttonC.isChecked())
					buttonF.setChecked(true);
			}
		}
	}

	@Override
	public void resume() {
		
	}
}
