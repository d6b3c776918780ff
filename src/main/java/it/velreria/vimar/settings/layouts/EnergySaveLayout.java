package it.velreria.vimar.settings.layouts;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.MainModule.activities.MainActivity;
import it.velreria.vimar.MainModule.utils.GenericUtils;
import it.velreria.vimar.lib.beans.SettingItemDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.DBConstants;
import it.velreria.vimar.lib.model.NotificationLedThread;
import it.velreria.vimar.lib.model.VimarCommonUtils;
import it.velreria.vimar.settings.dialogs.SettingsDialogs;
import it.velreria.vimar.settings.utils.FileBrowserDialog;

import java.io.File;
import java.util.Arrays;

/********************************************************************************************************************************
 ******************************	IMPLEMENTAZIONE DEL LAYOUT PER LE IMPOSTAZIONI DEL RISPARMIO ENERGETICO ******************
 ********************************************************************************************************************************/
public class EnergySaveLayout extends SwitchableLayout implements CompoundButton.OnCheckedChangeListener {
    private LayoutInflater inflater;
    private LinearLayout frame;
    private ContentDataWrapper wrapper;
    private SharedPreferences sharedPreferences;

    private ToggleButton buttonLed;
    private ToggleButton screenSaverSwitch;
    private ToggleButton screenOffSwitch;
    private ToggleButton slideshowButton;
    private ToggleButton movieButton;
    private ToggleButton datetimeButton;
    private Context ctx;

    private Spinner screenSaverTimeoutSpinner, screenOffTimeoutSpinner;
    /**
     * These start values equal the "never" entries of the tables below. They stay in place when
     * the system setting cannot be read. If SCREEN_OFF_TIMEOUT is missing, the saver read is
     * skipped too and stays -1.
     */
    private int screenOfftimeout = Integer.MAX_VALUE, screenSavertimeout = -1;
    /**
     * Milliseconds, in the same order as R.array.screen_saver_timeouts, because the spinner
     * position indexes this table. The last entry, -1, means no screensaver. Entries before it
     * must stay ascending for the binarySearch used when restoring.
     */
    private final int[] screenSaverTimeSel = {15000, 30000, 60000, 300000, 900000, 1800000, 3600000, 7200000, -1};
    /**
     * Same order as R.array.screen_off_timeouts. Integer.MAX_VALUE in the last slot means the
     * screen is never switched off. The whole table must stay ascending for binarySearch.
     */
    private final int[] screenOffTimeSel = {15000, 30000, 60000, 300000, 900000, 1800000, 3600000, 7200000, Integer.MAX_VALUE};
    private boolean hasSD;
    private FileBrowserDialog dialog;

    private SettingItemDTO screenSaverSwitchSetting;
    private SettingItemDTO screenOffSwitchSetting;
    private SettingItemDTO screenSaverTypeSetting;
    private SettingItemDTO ledSwitchSetting;
    private SettingItemDTO screenSaverVideoPathSetting;
    private SettingItemDTO screenSaverGalleryPathSetting;

    private SeekBar screenBar;
    private int mOldBrightness;

    private SeekBar screenSaverBar;
    private int oldScrSvrBrgh;

    /**
     * Builds the energy-save page. Order matters: the toggle listeners are attached before the
     * stored state is restored, so restoring them runs onCheckedChanged and writes to the
     * database. The radio listeners are attached only after the stored screensaver type is shown.
     */
    public EnergySaveLayout(Context context) {
        super(context);
        ctx = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        frame = (LinearLayout) inflater.inflate(R.layout.settings_energysave_layout, this);
        wrapper = new ContentDataWrapper(context);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);

        // Listener sui toggle button
        buttonLed = (ToggleButton) frame.findViewById(R.id.buttonLed);
        buttonLed.setOnCheckedChangeListener(this);
        screenSaverSwitch = (ToggleButton) frame.findViewById(R.id.screenSaverSwitch);
        screenSaverSwitch.setOnCheckedChangeListener(this);
        screenOffSwitch = (ToggleButton) frame.findViewById(R.id.screenOffSwitch);
        screenOffSwitch.setOnCheckedChangeListener(this);
        slideshowButton = (ToggleButton) frame.findViewById(R.id.slideshowButton);
        movieButton = (ToggleButton) frame.findViewById(R.id.movieButton);
        datetimeButton = (ToggleButton) frame.findViewById(R.id.datetimeButton);

        // Spinner - dropbox combobox - per i tempi di accensione/spegnimento
        screenSaverTimeoutSpinner = (Spinner) frame.findViewById(R.id.screenSaverTimeoutSpinner);
        // costruisce un nuovo array-adapter con i periodi possibili
        ArrayAdapter<CharSequence> screenSaverTimeoutAdapter = ArrayAdapter.createFromResource(context, R.array.screen_saver_timeouts, android.R.layout.simple_spinner_item);
        screenSaverTimeoutAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // assegna l'adapter allo spinner e lo report sulla UI
        screenSaverTimeoutSpinner.setAdapter(screenSaverTimeoutAdapter);
        // listener per la selezione
        screenSaverTimeoutSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                try {
                    // The field is set before the write, so it keeps the new value even if putInt
                    // throws and the exception is swallowed.
                    screenSavertimeout = screenSaverTimeSel[pos];
                    // This key is not a platform constant. It is a plain name in the system
                    // settings table, also read back in the constructor.
                    Settings.System.putInt(ctx.getContentResolver(), "screen_saver_timeout", screenSavertimeout);
                } catch (Exception e) {
                }
                // This runs even when the write failed, so the comparison uses the field value,
                // not the stored one.
                checkOverlap();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Spinner - dropbox combobox - per i tempi di accensione/spegnimento
        screenOffTimeoutSpinner = (Spinner) frame.findViewById(R.id.screenOffTimeoutSpinner);
        // costruisce un nuovo array-adapter con i periodi possibili
        ArrayAdapter<CharSequence> screenOffTimeoutAdapter = ArrayAdapter.createFromResource(context, R.array.screen_off_timeouts, android.R.layout.simple_spinner_item);
        screenOffTimeoutAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // assegna l'adapter allo spinner e lo report sulla UI
        screenOffTimeoutSpinner.setAdapter(screenOffTimeoutAdapter);
        // listener per la selezione
        screenOffTimeoutSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                try {
                    screenOfftimeout = screenOffTimeSel[pos];
                    Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screenOfftimeout);
                } catch (Exception e) {
                }
                checkOverlap();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // recupera il timeout di accensione e il timeout di spegnimento dalle impostazioni di sistema
        try {
            // Both values are milliseconds. The saver value is read second, so a missing off
            // timeout leaves both at their defaults.
            screenOfftimeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            screenSavertimeout = Settings.System.getInt(context.getContentResolver(), "screen_saver_timeout");
        } catch (Settings.SettingNotFoundException e) {
        }

        // Verifica / imposta compatibilità tra i due timeout - i timeout sono compatibili quando il timeout dello screenSaver e' MINORE di quello dello screenOff
        if (screenSavertimeout >= screenOfftimeout) {
            // The screensaver must start before the screen goes off. For example, saver 300000 (5
            // min) with off 60000 (1 min) turns into "never off". This changes only the field; the
            // system value is rewritten once the spinner listener fires.
            screenOfftimeout = Integer.MAX_VALUE;
        }

        // Imposta gli spinner dei tempi di accensione/spegnimento ai valori ricavati precedentemente, cioe' quelli attuali
        if (screenSavertimeout == -1) {
            // -1 is handled here because it sits out of order at the end of the table.
            screenSaverTimeoutSpinner.setSelection(screenSaverTimeSel.length - 1);
        } else {
            // The stored value must be an exact table entry for binarySearch to return its index.
            screenSaverTimeoutSpinner.setSelection(Arrays.binarySearch(screenSaverTimeSel, screenSavertimeout));
        }

        if (screenOfftimeout == Integer.MAX_VALUE) {
            screenOffTimeoutSpinner.setSelection(screenOffTimeSel.length - 1);
        } else {
            // A value missing from the table selects the next longer entry.
            int offIndex = Arrays.binarySearch(screenOffTimeSel, screenOfftimeout);
            screenOffTimeoutSpinner.setSelection(offIndex >= 0 ? offIndex : -offIndex - 1);
        }

        // Imposta l'aspetto del layout - disabilita i radiobox e imposta tutti i togglebutton a off
        buttonLed.setChecked(false);
        screenSaverSwitch.setChecked(false);
        screenOffSwitch.setChecked(false);
        screenSaverTimeoutSpinner.setEnabled(false);
        screenOffTimeoutSpinner.setEnabled(false);
        disableRadio();
        uncheckRadio();


        // Recupera le impostazioni per il risparmio energetico dal database (partendo dallo stato di avvio del layout):
        // attiva o no lo screenSaver / attiva o no lo screenOff / presenza di una SD / imposta correttamente i vari radio-button
        SettingItemDTO user_defined = wrapper.getSettingByName(DBConstants.ENERGY_SAVE_USER_DEFINED);
        screenSaverSwitchSetting = wrapper.getSettingByName(DBConstants.ENERGY_SAVE_SCREENSAVER_SWITCH);
        screenOffSwitchSetting = wrapper.getSettingByName(DBConstants.ENERGY_SAVE_SCREENOFF_SWITCH);
        screenSaverTypeSetting = wrapper.getSettingByName(DBConstants.ENERGY_SAVE_SCREENSAVER_TYPE);

        // se le impostazioni relative agli switch e al tipo di screensaver non sono presenti nel db (primo avvio) le aggiunge con valori standard
        if (screenSaverSwitchSetting == null) {
            screenSaverSwitchSetting = new SettingItemDTO();
            screenSaverSwitchSetting.setType("SETTING_ENERGY_SAVE");
            screenSaverSwitchSetting.setName(DBConstants.ENERGY_SAVE_SCREENSAVER_SWITCH);
            screenSaverSwitchSetting.setValue("1");
            wrapper.addSettings(screenSaverSwitchSetting);
        }

        if (screenOffSwitchSetting == null) {
            screenOffSwitchSetting = new SettingItemDTO();
            screenOffSwitchSetting.setType("SETTING_ENERGY_SAVE");
            screenOffSwitchSetting.setName(DBConstants.ENERGY_SAVE_SCREENOFF_SWITCH);
            screenOffSwitchSetting.setValue("1");
            wrapper.addSettings(screenOffSwitchSetting);
        }

        if (screenSaverTypeSetting == null) {
            screenSaverTypeSetting = new SettingItemDTO();
            screenSaverTypeSetting.setType("SETTING_ENERGY_SAVE");
            screenSaverTypeSetting.setName(DBConstants.ENERGY_SAVE_SCREENSAVER_TYPE);
            screenSaverTypeSetting.setValue(DBConstants.SCREENSAVER_TYPE_DATETIME);
            wrapper.addSettings(screenSaverTypeSetting);
        }

        // Se lo screen-saver viene trovato impostato, segna il radio button corrispondente al tipo salvato
        if (Integer.parseInt(screenSaverSwitchSetting.getValue()) == 1 && screenSaverTypeSetting.getValue() != null && screenSaverTypeSetting.getValue().length() > 0) {
            // se il valore nel db e' presente, controlla quale tipo di screensaver dev'essere impostato sulla UI
            if (screenSaverTypeSetting.getValue().equals(DBConstants.SCREENSAVER_TYPE_VIDEO)) {
                movieButton.setChecked(true);
            } else if (screenSaverTypeSetting.getValue().equals(DBConstants.SCREENSAVER_TYPE_SLIDESHOW)) {
                slideshowButton.setChecked(true);
            } else if (screenSaverTypeSetting.getValue().equals(DBConstants.SCREENSAVER_TYPE_DATETIME)) {
                datetimeButton.setChecked(true);
            }
        }

        // controlla se lo screen-saver e' settato e relativamente segna il toggle button e abilita i tre radio-button
        if (Integer.parseInt(screenSaverSwitchSetting.getValue()) == 1) {
            // This runs the screenSaverSwitch handler, which enables the radios and checks
            // datetime if none is checked. It has no side effect on the type, because the radio
            // listeners are not attached yet.
            screenSaverSwitch.setChecked(true);
            slideshowButton.setEnabled(true);
            movieButton.setEnabled(true);
            datetimeButton.setEnabled(true);
            screenSaverTimeoutSpinner.setEnabled(true);
        }

        // controlla se lo screen-off e' settato e relativamente agisce sull'apposito elemento
        if (Integer.parseInt(screenOffSwitchSetting.getValue()) == 1) {
            screenOffSwitch.setChecked(true);
            screenOffTimeoutSpinner.setEnabled(true);
        }

        /*****SE USER_DEFINED E' TRUE VUOL DIRE CHE L'APP E' STATA CUSTOMIZZATA, ALTRIMENTI AVVIA LA CONFIG BASE *****/
        if (user_defined != null && user_defined.getValue().equals("true")) {
            ledSwitchSetting = wrapper.getSettingByName(DBConstants.ENERGY_SAVE_LED_SWITCH);
            screenSaverVideoPathSetting = wrapper.getSettingByName(DBConstants.ENERGY_SAVE_SCREENSAVER_VIDEO_PATH);
            screenSaverGalleryPathSetting = wrapper.getSettingByName(DBConstants.ENERGY_SAVE_SCREENSAVER_GALLERY_PATH);

            if (ledSwitchSetting == null) {
                ledSwitchSetting = new SettingItemDTO(DBConstants.ENERGY_SAVE_LED_SWITCH, "0", "SETTING_ENERGY_SAVE");
                wrapper.addSettings(ledSwitchSetting);
            }

            if (screenSaverVideoPathSetting == null) {
                screenSaverVideoPathSetting = new SettingItemDTO(DBConstants.ENERGY_SAVE_SCREENSAVER_VIDEO_PATH, "", "SETTING_ENERGY_SAVE");
                wrapper.addSettings(screenSaverVideoPathSetting);
            }

            if (screenSaverGalleryPathSetting == null) {
                screenSaverGalleryPathSetting = new SettingItemDTO(DBConstants.ENERGY_SAVE_SCREENSAVER_GALLERY_PATH, "", "SETTING_ENERGY_SAVE");
                wrapper.addSettings(screenSaverGalleryPathSetting);
            }


            // Turning the LED on here runs the LED handler, which starts the notification update
            // thread.
            if (Integer.parseInt(ledSwitchSetting.getValue()) == 1) {
                buttonLed.setChecked(true);
            }
        } else {
            ledSwitchSetting = new SettingItemDTO(DBConstants.ENERGY_SAVE_LED_SWITCH, "0", "SETTING_ENERGY_SAVE");
            screenSaverVideoPathSetting = new SettingItemDTO(DBConstants.ENERGY_SAVE_SCREENSAVER_VIDEO_PATH, "", "SETTING_ENERGY_SAVE");
            screenSaverGalleryPathSetting = new SettingItemDTO(DBConstants.ENERGY_SAVE_SCREENSAVER_GALLERY_PATH, "", "SETTING_ENERGY_SAVE");

            wrapper.addSettings(ledSwitchSetting);
            wrapper.addSettings(screenSaverVideoPathSetting);
            wrapper.addSettings(screenSaverGalleryPathSetting);

            if (user_defined == null) {
                user_defined = new SettingItemDTO();
                user_defined.setType("SETTING_ENERGY_SAVE");
                user_defined.setName(DBConstants.ENERGY_SAVE_USER_DEFINED);
                user_defined.setValue("true");
                wrapper.addSettings(user_defined);
            } else {
                user_defined.setValue("true");
                wrapper.updateSettings(user_defined);
            }

        }

        // Imposta i listener sui tre radio-button
        slideshowButton.setOnCheckedChangeListener(this);
        movieButton.setOnCheckedChangeListener(this);
        datetimeButton.setOnCheckedChangeListener(this);

        // manda l'oggetto alla routine che ispeziona sullo stato della SD
        manageSDstatus();

        // gestione seekbar
        screenBar = (SeekBar) frame.findViewById(R.id.screenSeekBar);
        // 0..255 is the range of the system SCREEN_BRIGHTNESS value.
        screenBar.setMax(255);

        try {
            // -1 means no brightness was saved by this page; the system brightness is used
            // instead.
            mOldBrightness = sharedPreferences.getInt("backlight_brightness_key", -1);
            if (mOldBrightness == -1)
                mOldBrightness = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            // With neither a saved nor a system value, full brightness is shown.
            mOldBrightness = 255;
        }

        // Progress is set before the listener is attached, so showing the stored value does not
        // apply it or write it back.
        screenBar.setProgress(mOldBrightness + 0);

        screenBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change, including dragging, applies the brightness at once.
                GenericUtils.setBrightness(ctx, progress + 0);
                // commit writes synchronously on the UI thread for each progress step.
                sharedPreferences.edit().putInt("backlight_brightness_key", progress + 0).commit();
            }
        });


        // gestione seekbar screensaver

        screenSaverBar = (SeekBar) frame.findViewById(R.id.screenSaverSeekBar);
        screenSaverBar.setMax(255);

        // Defaults to 0 when nothing is stored. Only the preference is written by this bar; no
        // brightness is applied here.
        oldScrSvrBrgh = sharedPreferences.getInt("screensaver_backlight_brightness_key", 0);

        screenSaverBar.setProgress(oldScrSvrBrgh + 0);

        screenSaverBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sharedPreferences.edit().putInt("screensaver_backlight_brightness_key", progress + 0).commit();
            }
        });
    }


    /** METODI PER LA GESTIONE DEI RADIO BUTTON *******************************************/

    private void disableRadio() {
        slideshowButton.setEnabled(false);
        movieButton.setEnabled(false);
        datetimeButton.setEnabled(false);
    }

    private void uncheckRadio() {
        slideshowButton.setChecked(false);
        movieButton.setChecked(false);
        datetimeButton.setChecked(false);
    }


    /************************************************************************************/


    /** METODO PER SPEGNERE E RIACCENDERE I RADIO BUTTON A SECONDA DELLA PRESENZA DELLA SD *********/
    // gestione della connessione o della disconnessione della memoria SD
    public void manageSDstatus() {

        // Public so it can be called again when the card is inserted or removed. Only a flag value
        // of 1 counts as present.
        hasSD = wrapper.getStatusFlag("SDCARD").getValue() == 1;
        if (!hasSD) {
            slideshowButton.setEnabled(false);
            movieButton.setEnabled(false);
            // in questo caso se non e' presente la SD imposta il datetime se il salvaschermo e' settato
            if (screenSaverSwitchSetting.getValue().equals("1") &&
                    !screenSaverTypeSetting.getValue().equals(DBConstants.SCREENSAVER_TYPE_DATETIME)) {
                // The radio listener is attached, so this also unchecks slideshow and video and
                // stores the datetime type.
                datetimeButton.setChecked(true);
            }
        } else if (hasSD && screenSaverSwitchSetting.getValue().equals("1")) {
            // With the card present but the screensaver off, the radios stay disabled.
            slideshowButton.setEnabled(true);
            movieButton.setEnabled(true);
        }
    }
    /****************************************************************************************/


    @Override
    public void destroy() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void saveChanges() {
    }


    /**
     * Keeps the screensaver timeout below the screen-off timeout when both are on. A -1 saver
     * timeout never overlaps. For example, saver 1800000 (30 min) with off 900000 (15 min) turns
     * screen-off off and shows dialog 1005.
     */
    public void checkOverlap() {
        if (screenSaverSwitch.isChecked() && screenOffSwitch.isChecked() && screenSavertimeout > 0 && screenOfftimeout > 0) {
            if (
                    screenSavertimeout >= screenOfftimeout) {
                // This runs the screenOffSwitch handler, which already stores "0" and writes
                // Integer.MAX_VALUE. The lines below repeat the field and the system value.
                screenOffSwitch.setChecked(false);
                screenOffTimeoutSpinner.setSelection(screenOffTimeSel.length - 1);
                try {
                    screenOfftimeout = Integer.MAX_VALUE;
                    Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screenOfftimeout);
                } catch (Exception e) {
                }
                SettingsDialogs.showDialog(ctx, 1005);
            }
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {

        // switch del led di notifica
        if (v == buttonLed) {
            if (isChecked) {
                ledSwitchSetting.setValue("1");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the UI thread and relies on MainActivity.getInstance() being
                        // set.
                        MainActivity.getInstance().updateNotifications();
                    }
                }).start();
            } else {
                ledSwitchSetting.setValue("0");
                // LEDs are switched off directly, and the blinking thread is stopped only if one
                // exists.
                VimarCommonUtils.switchLeds(ctx, false);

                if (NotificationLedThread.getInstance() != null) {
                    NotificationLedThread.getInstance().stopMyThread();
                }

            }
            wrapper.updateSettings(ledSwitchSetting);
            return;
        }

        // screen-saver toggle-button
        if (v == screenSaverSwitch) {

            if (isChecked) {
                // Datetime needs no card; slideshow and video need the SD card.
                datetimeButton.setEnabled(true);
                if (hasSD) {
                    movieButton.setEnabled(true);
                    slideshowButton.setEnabled(true);
                }
                screenSaverTimeoutSpinner.setEnabled(true);
                screenSaverSwitchSetting.setValue("1");

                // Ensures one type is always chosen when the screensaver is on. Checking datetime
                // runs its handler, which stores the type.
                if (!datetimeButton.isChecked() && !movieButton.isChecked() && !slideshowButton.isChecked()) {
                    uncheckRadio();
                    datetimeButton.setChecked(true);
                }
            } else {
                // Each uncheck runs the radio handler. The switch already reads unchecked at that
                // point, so the re-check guard does not bring the radio back.
                slideshowButton.setChecked(false);
                slideshowButton.setEnabled(false);
                movieButton.setChecked(false);
                movieButton.setEnabled(false);
                datetimeButton.setChecked(false);
                datetimeButton.setEnabled(false);

                screenSaverSwitchSetting.setValue("0");
                screenSaverTimeoutSpinner.setSelection(screenSaverTimeSel.length - 1);
                try {
                    // -1 is the "no screensaver" value, matching the last spinner entry.
                    screenSavertimeout = -1;
                    Settings.System.putInt(ctx.getContentResolver(), "screen_saver_timeout", screenSavertimeout);
                } catch (Exception e) {
                }
                screenSaverTimeoutSpinner.setEnabled(false);
            }

            wrapper.updateSettings(screenSaverSwitchSetting);
            return;
        }

        // screen-off toggle-button
        if (v == screenOffSwitch) {
            if (isChecked) {
                screenOffTimeoutSpinner.setEnabled(true);
                screenOffSwitchSetting.setValue("1");
            } else {
                screenOffSwitchSetting.setValue("0");
                // Selecting the last entry also goes through the spinner listener, which writes
                // Integer.MAX_VALUE.
                screenOffTimeoutSpinner.setSelection(screenOffTimeSel.length - 1);
                try {
                    screenOfftimeout = Integer.MAX_VALUE;
                    Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screenOfftimeout);
                } catch (Exception e) {
                }
                screenOffTimeoutSpinner.setEnabled(false);
            }
            wrapper.updateSettings(screenOffSwitchSetting);
            return;
        }

        // ora controlla il radio di slideshow
        if (v == slideshowButton) {
            if (isChecked) {
                movieButton.setChecked(false);
                datetimeButton.setChecked(false);
                screenSaverTypeSetting.setValue(DBConstants.SCREENSAVER_TYPE_SLIDESHOW);
                // The type is stored before the folder is chosen. Closing the browser without
                // confirming keeps the slideshow type with the previous gallery path.
                wrapper.updateSettings(screenSaverTypeSetting);

                dialog = new FileBrowserDialog(ctx, false, VimarCommonUtils.getExteranlSDPath(), new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        File fileB = new File(dialog.textviewPathCurrent.getText().toString());

                        // Only a readable directory is accepted for the slideshow. Anything else
                        // leaves the dialog open with a hint.
                        if (fileB.isDirectory() && fileB.canRead()) {
                            screenSaverGalleryPathSetting.setValue(fileB.getPath());
                            wrapper.updateSettings(screenSaverGalleryPathSetting);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(v.getContext(), getResources().getString(R.string.choose_folder), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                dialog.show();
            } else {
                // this is the construct that prevents the user to uncheck this radio button manually without having checked on another radio button firstly
                // in order to avoid that the radio group (which is not a radio group indeed) is in a state with no radios check
                if (screenSaverSwitch.isChecked() && (!movieButton.isChecked() && !datetimeButton.isChecked())) {
                    // Re-checking runs this handler again with isChecked true. That stores the
                    // type again and reopens the folder browser.
                    slideshowButton.setChecked(true);
                }
            }
            return;
        }

        // ora controlla il radio del filmato
        if (v == movieButton) {
            if (isChecked) {
                slideshowButton.setChecked(false);
                datetimeButton.setChecked(false);
                screenSaverTypeSetting.setValue(DBConstants.SCREENSAVER_TYPE_VIDEO);
                wrapper.updateSettings(screenSaverTypeSetting);

                dialog = new FileBrowserDialog(ctx, true, VimarCommonUtils.getExteranlSDPath(), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        File fileB = new File(dialog.textviewPathCurrent.getText().toString());

                        // Video needs a readable file, not a directory. This is the opposite of
                        // the slideshow check.
                        if (!fileB.isDirectory() && fileB.canRead()) {
                            screenSaverVideoPathSetting.setValue(fileB.getPath());
                            wrapper.updateSettings(screenSaverVideoPathSetting);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(v.getContext(), getResources().getString(R.string.choose_video), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                dialog.show();
            } else {
                // this is the construct that prevents the user to uncheck this radio button manually without having checked on another radio button firstly
                // in order to avoid that the radio group (which is not a radio group indeed) is in a state with no radios check
                if (screenSaverSwitch.isChecked() && (!datetimeButton.isChecked() && !slideshowButton.isChecked())) {
                    // Re-checking runs this handler again with isChecked true, which reopens the
                    // file browser.
                    movieButton.setChecked(true);
                }
            }
            return;
        }

        // ora controlla il radio del datetime
        if (v == datetimeButton) {
            if (isChecked) {
                slideshowButton.setChecked(false);
                movieButton.setChecked(false);
                screenSaverTypeSetting.setValue(DBConstants.SCREENSAVER_TYPE_DATETIME);
                wrapper.updateSettings(screenSaverTypeSetting);
            } else{
                // this is the construct that prevents the user to uncheck this radio button manually without having checked on another radio button firstly
                // in order to avoid that the radio group (which is not a radio group indeed) is in a state with no radios check
                if (screenSaverSwitch.isChecked() && (!movieButton.isChecked() && !slideshowButton.isChecked())) {
                    // A datetime re-check only stores the type again; no dialog is involved.
                    datetimeButton.setChecked(true);
                }
            }

            return;
        }
    }
}
