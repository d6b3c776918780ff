/*
 * Tracks whether the removable card is usable through the SDCARD status flag, and resumes or stops
 * file logging to match. Mount sets the flag to 1 and eject or unmount set it to 0, but only for
 * data URIs containing one of two card paths. When the media scanner finishes with the flag at 1,
 * the system and video entryphone logs resume according to their own flags. The boot log gets
 * either the startup entry deferred by BootUpReceiver or a resume entry, and the exit check armed
 * at boot runs. The remaining media actions are received but do nothing.
 */
package it.velreria.vimar.MainModule.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import it.velreria.vimar.MainModule.utils.Constants;
import it.velreria.vimar.MainModule.utils.WriteBootLog;
import it.velreria.vimar.MainModule.utils.WriteSystemLog;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.VimarCommonUtils;
import it.velreria.vimar.lib.model.WriteVideoEntryphoneLog;

import java.io.File;

public class MediaCardReceiver extends BroadcastReceiver {
    private final String TAG = MediaCardReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag is read once on entry and shared by all branches; setStatusFlag persists any
        // change to it.
        ContentDataWrapper wrapper = new ContentDataWrapper (context);
        StatusFlagDTO sdflag = wrapper.getStatusFlag("SDCARD");

        if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
            String sdString = intent.getData().toString();

            // This is a substring test on the whole URI string, so any path containing either
            // mount point counts as the card.
            if ( sdString.contains("/mnt/sdcard/tflash") || sdString.contains("/mnt/ext_sd") ) {
                sdflag.setValue(1);
                wrapper.setStatusFlag(sdflag);
            } 
        }
        else if(intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)){
        }
        else if(intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_STARTED)){
        } 
        else if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
            // Logging resumes only when the card was last recorded as mounted.
            if (sdflag != null && sdflag.getValue() == 1) {
                StatusFlagDTO system_log = wrapper.getStatusFlag("SYSTEM_LOG");
                StatusFlagDTO boot_log = wrapper.getStatusFlag("BOOT_LOG");
                StatusFlagDTO video_entryphone_log = wrapper.getStatusFlag("VIDEO_ENTRYPHONE_LOG");

                if (system_log != null && system_log.getValue() == 1) {
                    WriteSystemLog.writeLog(context, "RESUME WRITING SYSTEM LOG ON SD INSERTED");
                }
                if (video_entryphone_log != null && video_entryphone_log.getValue() == 1) {
                    WriteVideoEntryphoneLog.writeLog("RESUME WRITING VIDEO ENTRYPHONE LOG ON SD INSERTED");
                }
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // A stored startup time means this is the first scan since boot. The startup entry
                // is written once and the key cleared (putting null removes it), so later
                // insertions fall through to the resume branch.
                if (sharedPreferences.getString(BootUpReceiver.STARTUP_TIME_KEY, null) != null) {
                    WriteBootLog.writeLog("STARTUP DEVICE");
                    Log.e(TAG, "WHILE STARTING UP DEVICE");
                    sharedPreferences.edit().putString(BootUpReceiver.STARTUP_TIME_KEY, null).commit();
                }
                else if (boot_log != null && boot_log.getValue() == 1) {
                    WriteBootLog.writeLog("RESUME WRITING BOOT LOG ON SD INSERTED");
                }
                // The key is cleared before the file check, so the check runs at most once per
                // boot, even when the file is absent.
                if (sharedPreferences.getBoolean(BootUpReceiver.VERIFY_EXIT_TO_ANDROID_KEY, false)) {
                    Log.e(TAG, "FORCE EXIT");
                    sharedPreferences.edit().putBoolean(BootUpReceiver.VERIFY_EXIT_TO_ANDROID_KEY, false).commit();
                    Log.e(TAG, "File to serarch: "+Constants.NO_AUTO_STARTUP_FILE);
                    // When the file exists, this follows the same sequence as
                    // HomeSwitcherReceiver: default home 1, users logged out, process killed.
                    if (new File(Constants.NO_AUTO_STARTUP_FILE).exists()) {
                        Log.e(TAG, "FILE EXISTS");
                        VimarCommonUtils.setDefaultHome(context, 1);
                        try {
                            wrapper.removeAllLoggedUsers();
                        }catch (Exception e) {}
                        int pid = android.os.Process.myPid();
                        android.os.Process.killProcess(pid);
                    }
                }

            }
            else if (sdflag != null && sdflag.getValue() == 0) {
                try {
                    WriteSystemLog.stopWritingLog();
                }catch (Exception e){}
            }

        }
        else if(intent.getAction().equals(Intent.ACTION_MEDIA_NOFS)){

        }
        else if(intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTABLE)){
        }
        else if(intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)){
            // Writing stops before the path is checked, so it is stopped even for volumes that are
            // not the card.
            try {
                WriteSystemLog.stopWritingLog();
            }catch (Exception e){}

            String sdString = intent.getData().toString();
            if ( sdString.contains("/mnt/sdcard/tflash") || sdString.contains("/mnt/ext_sd") ) {
                sdflag.setValue(0);
                wrapper.setStatusFlag(sdflag);
            }
        }
        else if(intent.getAction().equals(Intent.ACTION_MEDIA_SHARED)){
        }
        else if(intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)){
            try {
                WriteSystemLog.stopWritingLog();
            }catch (Exception e){}

            String sdString = intent.getData().toString();
            if ( sdString.contains("/mnt/sdcard/tflash") || sdString.contains("/mnt/ext_sd") ) {
                sdflag.setValue(0);
                wrapper.setStatusFlag(sdflag);
            }
        }
        else if(intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)){

        }
        else if(intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)){
        }
        else if(intent.getAction().equals(Intent.ACTION_MEDIA_CHECKING)){

        }
        else if(intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)){

        }
    }
}
