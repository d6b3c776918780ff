package it.velreria.vimar.lib.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class VimarCommonUtils {

	/**
	 * True when the platform reports a connected network.
	 */
	public static boolean fastNetworkCheck(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
