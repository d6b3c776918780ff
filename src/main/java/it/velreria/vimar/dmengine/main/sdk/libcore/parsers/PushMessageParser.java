/*
 * Wraps a JSON string and converts it with Gson into a PushMessage on demand.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.parsers;

import android.util.Log;

import com.google.gson.Gson;

import it.velreria.vimar.dmengine.main.sdk.libcore.dataclasses.PushMessage;

public class PushMessageParser {
	
	private static final String TAG = PushMessageParser.class.getSimpleName();
	private String json;

	public PushMessageParser(String json) {
		this.json = json;
	}
	
	public PushMessage obtainData() {
		
		Gson gson = new Gson();
		PushMessage msg = new PushMessage();
		
		Log.i(TAG, json);
		
		// If Gson throws, the error is logged and the freshly built empty PushMessage is returned
		// instead.
		try {
			msg = gson.fromJson(json, PushMessage.class);
		} catch(Exception e) {
			Log.e(TAG, e.toString());
		}		
		return msg;
	}

	public String getJson() {
		return json;
	}
}
