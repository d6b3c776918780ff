/*
 * Checks the device's registration with the server and, when needed, registers it, leaving
 * outcomes in the public bundleMsg fields. The constructor only stores the code, and
 * doRegistrationCheck makes the server calls. When the check reply is neither ok, requiredCode nor
 * badCode, doRegistrationCheck goes on to doRegistration.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.service.logics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import it.velreria.vimar.dmengine.main.sdk.libcore.platform.ServerConnectionInterface;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.DmData;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.DmServiceCommons;

import java.io.IOException;
import java.util.HashMap;

/**
 * Controlla ed eventualmente effettua la registrazione del dispositivo.
 * I risultati vengono memorizzati all'interno delle variabili pubbliche della classe.
 */
public class Verification {

    private static final String TAG = Verification.class.getSimpleName();

    //MESSAGE BUNDLE
    public String bundleMsgResult = null;
    public String bundleMsgMessage = null;
    public String bundleMsgDMRegistrationCode = null;
    public HashMap<String, String> bundleMsgConfigurationInfos = null;
    private String registrationCode;

    public Verification(Context context, Bundle extras, String registrationCode) throws InterruptedException {
        Log.d(TAG, "LD: checking registration");

        // A null code is allowed here. doRegistrationCheck sends an empty string in its place, but
        // doRegistration sends the value as stored.
        this.registrationCode = registrationCode;
    }

    /**
     * controlla la registrazione
     */
    public void doRegistrationCheck() {

        try {
            String regCodeValue;
            if (registrationCode == null) regCodeValue = "";
            else regCodeValue = registrationCode;

            HashMap<String, String> registrationCheckResults = ServerConnectionInterface.registrationCheck(regCodeValue, null, null);

            Log.i(TAG + " call done", "REGISTRATION RESULTS = " + registrationCheckResults.get("dm-result"));


            // dm-result is compared case-sensitively. A reply without dm-result throws
            // NullPointerException, which the generic catch turns into an "error" result with that
            // exception's message.
            if (registrationCheckResults.get("dm-result").compareTo("ok") == 0) {
                bundleMsgResult = "ok";
                bundleMsgMessage = registrationCheckResults.get("dm-returnMessage");
                bundleMsgDMRegistrationCode = registrationCheckResults.get("dm-registrationCode");

            } else if (registrationCheckResults.get("dm-result").compareTo("requiredCode") == 0 || registrationCheckResults.get("dm-result").compareTo("badCode") == 0) {

                // Both requiredCode and badCode map to "error" here without attempting
                // registration.
                Log.i(TAG, "REGISTRATION REQUIRED");

                //code must be inserted (bad code provided, too)
                bundleMsgResult = "error";
                bundleMsgMessage = registrationCheckResults.get("dm-returnMessage");

            } else {
                //do registration
                doRegistration();
            }
        } catch (IOException e) {
            // IOException is caught before the generic handler, so connection failures report
            // noConnection rather than error.
            e.printStackTrace();
            bundleMsgResult = "noConnection";
            bundleMsgMessage = e.getMessage();

        } catch (Exception e) {
            e.printStackTrace();
            bundleMsgResult = "error";
            bundleMsgMessage = e.getMessage();
        }
    }

    /**
     * Registers with the current code. A connection failure sets noConnection and skips every
     * branch below.
     */
    public void doRegistration() {

        HashMap<String, String> registrationResult = null;
        try {
            registrationResult = ServerConnectionInterface.registration(registrationCode);
        } catch (IOException e) {
            e.printStackTrace();
            bundleMsgResult = "noConnection";
            bundleMsgMessage = e.getMessage();
        }

        if (registrationResult != null) {

            //registrazione effettuata
            if (registrationResult.get("dm-result").compareToIgnoreCase("ok") == 0) {

                // Only the ok check ignores case. On success the code is saved locally under the
                // key registrationCode.
                bundleMsgResult = "ok";
                bundleMsgMessage = registrationResult.get("dm-returnMessage");
                bundleMsgDMRegistrationCode = registrationResult.get("dm-registrationCode");

                DmServiceCommons.serviceRepositoryManager.insertUpdateDmRegistrationParameter("registrationCode", registrationCode);

            } else if (registrationResult.get("dm-result").compareTo("error") == 0) {

                //error message
                bundleMsgResult = "error";
                bundleMsgMessage = registrationResult.get("dm-returnMessage");

            } else if (registrationResult.get("dm-result").compareTo("badCode") == 0) {

                // badCode clears the in-memory code and resets DmData's code to the value already
                // stored, so the rejected code is never saved.
                registrationCode = "";
                DmData.getDmData().setRegistrationCode(DmServiceCommons.serviceRepositoryManager.getDmRegistrationParameter("registrationCode"));

                bundleMsgResult = "badCode";
                bundleMsgMessage = registrationResult.get("dm-returnMessage");

            } else {
                // Any other dm-result value ends here as killApp, carrying the server's return
                // message.
                bundleMsgResult = "killApp";
                bundleMsgMessage = registrationResult.get("dm-returnMessage");
            }
        }
    }
}
