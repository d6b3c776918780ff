package it.velreria.vimar.dmengine.main.sdk.libcore.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Helper methods for version parsing, screen resolution and a root check; all are static.
 */
public class CoreUtils {
	private static String TAG = CoreUtils.class.getSimpleName();
	/**
	 * Converte una versione puntata (es. "1.2.3") in un intero, due cifre decimali per componente.
	 * Ritorna null se la versione e' null o non numerica.
	 */
	public static Integer parseVersion(String version){
		// Stays null until a component is read, so an input like "." that splits into no parts
		// returns null.
		Integer version_int = null;
		if (version==null) {
			version_int = null;
		} else {
			String[] version_string = version.split("\\.");
			// Any non-numeric part, including the single empty part from "", discards the partial
			// sum and returns null.
			try {
				for (int i = 0; i < version_string.length; i++) {
					if (version_int==null)
						version_int = 0;
					// Each part is weighted by 100 per position from the right: "1.2.3" gives
					// 1*10000 + 2*100 + 3 = 10203. A part of 100 or more spills into the next
					// position.
					version_int += Integer.parseInt(version_string[i]) * (int) Math.pow(100, version_string.length-(i+1));
				}
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
				version_int = null;
			}
		}		
		return version_int;	
	}
	/**
	 * Ritorna la risoluzione dello schermo sottoforma di stringa dove la larghezza e l'altezza sono separati da una x.
	 * Ricava la risoluzione con il metodo standard e, se riesce, 
	 * la risoluzione reale mediante una chiamata a metodo nascosto. 
	 * Infine verifica l'orientamento: in verticale la larghezza e' la piu piccola e l'altezza la piu grande,
	 * in orizzontale il contrario.
	 * 
	 * @return risoluzione nel formato "larghezzaxaltezza"
	 */
	public static String getResolution(Context context){

		// These standard metrics are the fallback kept when the reflective lookup below throws.
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		try {		
			// hidden Display methods, looked up by reflection
			Method mGetRawH = Display.class.getMethod("getRawHeight");		
			Method mGetRawW = Display.class.getMethod("getRawWidth");

			width = (Integer) mGetRawW.invoke(wm.getDefaultDisplay());
			height = (Integer) mGetRawH.invoke(wm.getDefaultDisplay());

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		// Portrait forces width <= height and landscape forces width >= height. Any other
		// orientation keeps the values as read.
		int o = context.getResources().getConfiguration().orientation;
		if(o==Configuration.ORIENTATION_PORTRAIT){
			if(width>height){
				//swap
				int tmp = width;
				width = height;
				height = tmp;
			}
		}
		else if(o==Configuration.ORIENTATION_LANDSCAPE){
			if(width<height){
				//swap
				int tmp = width;
				width = height;
				height = tmp;
			}
		}
		Log.i(TAG, "Screen resolution: " + String.valueOf(width) + "x" + String.valueOf(height));
		return String.valueOf(width) + "x" + String.valueOf(height);
	}
	/**
	 * Flips width and height of the value returned by getResolution().
	 * @return string representation of screen resolution with width and height flipped, or null on error
	 */
	public static String getResolutionFlipped(Context context){
		String[] val;
		String flipped = null;
		try {
			// Any failure, including a result without "x", makes this return null.
			val = getResolution(context).split("x");
			flipped = val[1] + "x" + val[0];
			Log.i(TAG, "Screen resolution flipped: " + flipped);
		} catch (Exception e) {

		}
		return flipped; 
	}
	
	public static Boolean isRooted() {
		// Counts as rooted only because starting "su" did not throw.
		Boolean isRooted = true;  
		try 
		{  
			Runtime.getRuntime().exec("su").destroy();  
		}
		catch (Exception e) 
		{  
			isRooted = false;  
		}  
		return isRooted;  
	}
}
