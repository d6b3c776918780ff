package it.velreria.vimar.MainModule.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IPowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import it.velreria.vimar.lib.model.VimarCommonUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

public class GenericUtils {
	private static final String TAG = GenericUtils.class.getSimpleName().toUpperCase();
	
	/**
	 * copia un inputstream in un outputStream
	 * @param is inputStream da cui leggere
	 * @param os outputStream dove scrivere
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		try {
			final int buffer_size = 1024;
			byte[] bytes = new byte[buffer_size];
			for (;;) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1) break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
			Log.e(TAG, "CopyStream error: " + ex.getMessage());
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * metodo che dal nome di una versione cerca di ricavare un dato numerico per compararla
	 * con altri. Esempio 2.35.64 assume valore 0.023564
	 */
	public static Double parseVersion(String version) {
		if (version == null) return null;
		String[] version_string = version.split("\\.");
		Integer version_int = null;
		try {
			for (int i = 0; i < version_string.length; i++) {
				if (version_int == null) {
					version_int = 0;
				}
				version_int +=  Integer.parseInt(version_string[i]) * (int)Math.pow(100, (version_string.length -(i+1)));
			}
			double f = version_int / Math.pow(100, version_string.length);
			return f;
		}catch(NumberFormatException nfe) {
			nfe.printStackTrace();
			return null;
		}
	}
	/**
	 * metodo che espone l'informazione sul modulo richiesto. se ne inserisce il nome e ottengo un oggetto PackageInfo
	 * che definisce il modulo: si può ottenere la versione, lo status. 
	 * @param pm il PackageManager dal quale la richiesta viene effettuata
	 * @param moduleName il nome del modulo di cui si vogliono ottenere informazioni
	 * @return istanza di {@link PackageInfo} o null nel caso in cui non venga trovato il modulo richiesto
	 */
	public static PackageInfo getModuleIinfo(PackageManager pm, String moduleName) {

		PackageInfo pi = null;
		try{
			pi = pm.getPackageInfo(moduleName, 0);

		}catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "MODULE  "+ moduleName + " NOT FOUND ON SYSTEM");

		}
		return pi;
	}
	
	
	/** 
	 * Dato il nome di un APK, restituisce il nome della versione
	 * Se l'apk non è presente restituisce null
	 * @param   context
	 * @param   filename
	 * @return  La stringa con la versione. (es: 2.5.22) 
	 */

	public static String getApkVersion(Context context,String filename) {

		PackageManager pm   = context.getPackageManager();
		String version      = null;
		PackageInfo piApkFile = pm.getPackageArchiveInfo(context.getApplicationInfo().dataDir + "/files/" + filename, 0);
		if(piApkFile != null){
			version = piApkFile.versionName;
		}
		return version;
	}
	
	/** 
	 * Dato il nome di un APK, installa un pacchetto
	 * @param   filename	il nome del file APK
	 * @param   context   	il contesto
	 * @param   isFilePath  valore booleano che definisce se si passa un percorso completo 
	 * 					 	(true) o solo il nome del file (false).
	 */
	public static void installApk(String filename, Context context, boolean isFilePath) {
		try {
			//Open the file in /data/files folder
			String filePath;
			if (isFilePath) {
				filePath = filename;
			} else {
				filePath = context.getApplicationInfo().dataDir + "/files/" + filename;
			}
			File apkFile = new File(filePath);
			installApk(apkFile, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 
	 * Dato il file di un APK, installa un pacchetto
	 * @param   apkFile	il file APK
	 * @param   context   	il contesto
	 */
	
	public static void installApk(File apkFile, Context context) {

		try {
			Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
			intent.setData(Uri.fromFile(apkFile)); 
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/** 
	 * Verifica la presenza di un file nella cartella /data/data/.... /files
	 * Restituisce vero se lo trova
	 * @param fileTodelete	il nome del file da eliminare
	 * @param c   contesto in cui si trova
	 * @return true se il file viene trovato e cancellato, false se non viene trovato
	 */
	public static boolean removeFile(String fileTodelete, Context c) {
		boolean result=false;

		for( String name:c.fileList()){
			Log.i(TAG, "NAME = " + name);
			if(name.equals(fileTodelete)){
				try{
					result = c.deleteFile(name);
					Log.e(TAG, "FILE " + name + " DELETED ? " + result);
				}catch(Exception e){
					Log.e(TAG, "ERROR " +e.getMessage());
				}
			}
		}
		return result;
	}
	
	/**
	 * rimuove tutti i file dalla cartella /data/data/.... /files 
	 * @param c
	 */
	public static void removeFiles(Context c){
		boolean result;
		Log.i(TAG, "------------------------------------------");
		Log.i(TAG, "CHECK DELETE FILES ");
		try {

			for(String name:c.fileList()){
				result =c.deleteFile(name);
				Log.e(TAG, "FILE "+ name + " DELETED ? " + result);
			}
		} catch (Exception e) {
			Log.e(TAG, ""+e.getMessage());
		}
		Log.i(TAG, "------------------------------------------");
	}
	/**
	 * scarica da un determinato url il file e lo memorizza all'interno del datafile dell'applicazione,
	 * indipendentemente dall'estensione.
	 * @param url da cui scaricare il file
	 * @param context
	 * @param pkgName puù essere l'applicazione mittente della richiesta piuttosto che l'oggetto su cui far riferimento
	 * @param version versione dell'apk da scaricare, null se non si vuole confrontare la versione
	 * @return true se il download va a buon fine o il file è già presente, false altrimenti,
	 *         null se un download è già in corso
	 */
	public static Boolean downloadFile(String url, Context context, String pkgName, String version){
		URL u;
		InputStream is = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		boolean result = false;

		try {
			u = new URL(url);
			String filename = url.substring(url.lastIndexOf('/')+1, url.length());
			long startTime = System.currentTimeMillis();
			Log.i(TAG, "download url:" + url);
			Log.i(TAG, "downloaded file name:" + filename);
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			// controllo se un download è già in corso
			if(sharedPreferences.contains("DOWNLOAD_IN_PROGRESS_"+pkgName) && sharedPreferences.getBoolean("DOWNLOAD_IN_PROGRESS_"+pkgName, false)){
				return null;
			}
			URLConnection conn = u.openConnection();
			conn.setConnectTimeout(30000);
			long newFileSize = conn.getContentLength();

			Log.e(TAG, "-------------------------------------");
			Log.e(TAG, "Conn: length: " + conn.getContentLength() );
			Log.e(TAG, "-------------------------------------");

			try{
				File file = new File(context.getApplicationInfo().dataDir + File.separator + "files" + File.separator + filename);
				if( file!=null && file.exists()){
					long old_fileLength = file.length();
					Log.e(TAG, "old_fileLength = "+old_fileLength);
					if(newFileSize==old_fileLength && version !=null){
						// to have bigger value  (0.2.45 > 0.1.99)
						// to have less value    (0.2.31 < 0.2.78)
						Double newVersion = parseVersion(version);
						Double oldVersion = parseVersion(getApkVersion(context, filename));

						Log.e(TAG, "newVersion: "+newVersion+" oldVersion: "+oldVersion);
						if(newVersion !=null && oldVersion !=null && newVersion <= oldVersion){
							//il file che sto cercando di scaricare già esiste.
							return true;
						}else{
							if(file !=null){
								/*cancello il vecchio file e lo sostituisco con quello nuovo*/
								file.delete();
							}
						}
					}else if(file !=null){
						/*cancello il vecchio file e lo sostituisco con quello nuovo*/
						file.delete();
					}	

				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			sharedPreferences.edit().putBoolean("DOWNLOAD_IN_PROGRESS_"+pkgName, true).commit();

			is = conn.getInputStream();
			bis = new BufferedInputStream(is, 1024*8);
			fos = context.openFileOutput(filename, Context.MODE_WORLD_READABLE);

			final int buffer_size = 1024*8;
			byte[] bytes = new byte[buffer_size];
			for (;;) {
				int count = is.read(bytes);
				if (count == -1) break;
				fos.write(bytes, 0, count);
			}

			long resuming_time = (System.currentTimeMillis()-startTime)/1000;
			Log.i(TAG, "download ready in " + resuming_time + " sec");

			result = true;

		} catch (SocketTimeoutException ste) {
			ste.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					result = false;
					e.printStackTrace();
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * metodo che verifica la disponibilità della rete, a seconda del parametro checkOnStartup
	 * si definisce il riutilizzo del metodo all'avvio
	 * @param context conesto da cui i metodi vengono chiamati
	 * @return true se la rete è disponibile, false altrimenti
	 */
	public static boolean isNetworkAvailable(Context context, boolean checkOnStartup){
		boolean networkAvaible = false;
		int retryTentative = 0;
		// at startup the check is retried up to 3 times, waiting 5 seconds between attempts
		do{
			networkAvaible = VimarCommonUtils.fastNetworkCheck(context);
			Log.e(TAG, "NETWORK CEHCK = "+networkAvaible);
			if(checkOnStartup && !networkAvaible){
				try{
					Log.e(TAG, "NETWORK CEHCK RETRY = "+ retryTentative);
					Thread.sleep(5000);
				}catch(InterruptedException e){

				}
			}
			retryTentative++;
		}while(checkOnStartup && !networkAvaible && retryTentative<3);
		return networkAvaible;
	}
	
	public static void setBrightness(Context context,int value) {
		try {

			try {
				int old_value = android.provider.Settings.System.getInt(context.getContentResolver(),android.provider.Settings.System.SCREEN_BRIGHTNESS);
				Log.e(TAG, "Beffore setting brightness: "+old_value);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			// IPowerManager.setBacklightBrightness is gone: the system applies the setting below itself
			android.provider.Settings.System.putInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, value);

			try {
				int new_value = android.provider.Settings.System.getInt(context.getContentResolver(),android.provider.Settings.System.SCREEN_BRIGHTNESS);
				Log.e(TAG, "After setting brightness: "+new_value);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
		}
	}
}
