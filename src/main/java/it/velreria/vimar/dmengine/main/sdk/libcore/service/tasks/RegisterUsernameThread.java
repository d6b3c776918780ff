package it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import it.velreria.vimar.dmengine.main.sdk.libcore.platform.ServerConnectionInterface;
import it.velreria.vimar.lib.model.VimarCommonUtils;

import java.io.IOException;
import java.util.HashMap;

/**
 * Task that registers a username with a provider on the server and reports the outcome, including
 * a user token on success, with what code 3030.
 */
public class RegisterUsernameThread extends Thread {

    private Context context;
    public String bundleMsgResult = null;
    public String bundleMsgMessage = null;
    public String bundleMsgToken = null;
    private Bundle extras;
    private String username;
    private String provider;
    private String providerUrl;
    private static final String NAME = "RegisterUsernameThread";
    private static final String TAG = RegisterUsernameThread.class.getSimpleName();

    public RegisterUsernameThread(final Context context, final Bundle extras, final String username, final String provider, final String providerUrl) {
        this.context = context;
        setName(NAME);
        this.extras = extras;
        this.username = username;
        this.provider = provider;
        this.providerUrl = providerUrl;
    }

    /**
     * Without a network, a 3030 "noConnection" reply is sent at once and the server is not called.
     */
    public void run() {

        if (!VimarCommonUtils.fastNetworkCheck(context)) {
            final Message reply = Message.obtain(null, 3030);
            final Bundle bundle = new Bundle();
            bundle.putString("msg_uuid", extras.getString("uuid"));
            bundle.putString("msg_result", "noConnection");
            bundle.putString("msg_message", "noConnection");
            bundle.putSerializable("msg_configuration_infos", null);
            reply.setData(bundle);

            try {
                final Messenger appMessenger = (Messenger) extras.getParcelable("messenger");
                appMessenger.send(reply);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            doRegisterUsernameCheck();
        }
    }

    // method for registration.
    public void doRegisterUsernameCheck() {

        // Stays null when the call throws an IOException. In that case the fields are set to
        // "noConnection" and the 3030 reply below carries them.
        HashMap<String, String> registerUsernameCheckResults = null;

        try {
            Log.i(TAG + " PARAMS", "USERNAME = " +username);

            registerUsernameCheckResults = ServerConnectionInterface.registerUsername(username, provider, providerUrl);

            Log.i(TAG + " call done", "REGISTERUSERNAME REGISTRATION RESULTS = "
                    + registerUsernameCheckResults.get("dm-result"));

        } catch (IOException e) {
            e.printStackTrace();

            bundleMsgResult = "noConnection";
            bundleMsgMessage = e.getMessage();

        }

        if (registerUsernameCheckResults != null) {
            // Any dm-result other than "ok" or "error" is mapped to "killApp", together with the
            // server's return message.
            if (registerUsernameCheckResults.get("dm-result").compareTo("ok") == 0) {
                bundleMsgResult = "ok";
                bundleMsgMessage = "ok";
                // The token is set only on "ok". For every other outcome, msg_token is null.
                bundleMsgToken = registerUsernameCheckResults.get("dm-userToken");

            } else if (registerUsernameCheckResults.get("dm-result").compareTo("error") == 0) {
                bundleMsgResult = "error";
                bundleMsgMessage = registerUsernameCheckResults.get("dm-returnMessage");

            } else {
                bundleMsgResult = "killApp";
                bundleMsgMessage = registerUsernameCheckResults.get("dm-returnMessage");
            }

        }

        // Send the Message back to the Activity
        final Message reply = Message.obtain(null, 3030);
        // Uses the same code 3030 as the no-connection reply, and echoes the request uuid so
        // the receiver can pair the reply with its request.
        final Bundle bundle = new Bundle();
        bundle.putSerializable("msg_uuid", extras.getString("uuid"));
        bundle.putString("msg_result", bundleMsgResult);
        bundle.putString("msg_message", bundleMsgMessage);
        bundle.putString("msg_token", bundleMsgToken);
        reply.setData(bundle);
        try {
            final Messenger appMessenger = (Messenger) extras.getParcelable("messenger");
            appMessenger.send(reply);
        } catch (RemoteException e) {
            e.printStackTrace();
        }


    }
}
