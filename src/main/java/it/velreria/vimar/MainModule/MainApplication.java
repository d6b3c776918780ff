/*
 * Application subclass that prepares shared process-wide state at startup. It exposes the context,
 * instance, cache directory, Repository and device serial through static fields. onCreate picks a
 * cache directory, creates the Repository, runs a one-time migration from an older database when
 * the repository reports its first-init marker, clears logged-in users and reads the serial
 * number. checkOldDataBase opens the old file read-only and hands it to copyOldDB. copyOldDB
 * copies the instance code, themes, the interface and images into the repository, then deletes the
 * old and temporary database files.
 */
package it.velreria.vimar.MainModule;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.util.Log;

import it.velreria.vimar.MainModule.repository.DataBaseInstaller;
import it.velreria.vimar.MainModule.repository.Repository;
import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.InterfaceParser;
import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.MarketsParser;
import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.ThemeParser;
import it.velreria.vimar.dmengine.module.sdk.libcommons.utils.CommonUtils;
import it.velreria.vimar.doorentry.natives.VimarApiDoorEntry;
import it.velreria.vimar.lib.model.ContentDataWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class MainApplication extends Application
{
	public static MarketsParser marketsParser;
	public static Repository repository;
	public static String APP_CACHE_FOLDER;
	public static File cacheDir;
	protected static Context context;
	private static MainApplication instance = null;
	private static String TAG = MainApplication.class.getSimpleName();
	public static String deviceID = null;

	@Override
	public void onCreate() {
		// Both are set first so that getContext and getInstance already work for the code that
		// runs later in onCreate.
		context = this;
		instance = this;

		// The external cache dir is null when shared storage is unavailable, so the internal cache
		// dir is used instead.
		if (this.getExternalCacheDir() != null)
		{
			cacheDir = getExternalCacheDir();
		}
		else
		{
			cacheDir = getCacheDir();
		}
		if (!cacheDir.exists())
		{
			cacheDir.mkdirs();
		}	

		repository = new Repository(this);

		// Migration runs only when the interface number equals "FIRST_INIT". A null value skips
		// it.
		if (repository.getInterfaceNumber() != null)
			if (repository.getInterfaceNumber().compareTo("FIRST_INIT") == 0)
			{
				String oldRepositoryPath = getDatabasePath(Repository.OLD_REPOSITORY_NAME).getPath();
				checkOldDataBase(oldRepositoryPath);
			}

		// tolgo tutti gli utenti loggati quando si avvia l'applicazione
		try {
			// Any failure here is swallowed so that startup continues.
			ContentDataWrapper wrapper = new ContentDataWrapper(this);	
			wrapper.removeAllLoggedUsers();
		}
		catch(Exception ex) {}


		// If the serial lookup throws, deviceID stays null.
		try {
			VimarApiDoorEntry doorEntryApi = new VimarApiDoorEntry();
			deviceID = doorEntryApi.getSerialNumber();
			Log.i(TAG, "FOUND SERIAL NUMBER: "+deviceID);
		} catch (Exception e) {
			Log.e(TAG, "SERIAL NUMBER NOT FOUND");
		}

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	public static MainApplication getInstance()
	{
		return instance;
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Returns true when the old file could be opened, even if copying it failed, since copy errors
	 * are only printed. A missing or unreadable file raises SQLiteException, which leaves old_db
	 * null and the result false. The finally block closes the database in every path.
	 */
	private boolean checkOldDataBase(String path)
	{
		Log.e(TAG, "CEHCK DB = "+path);
		boolean return_value = false;
		SQLiteDatabase old_db = null;

		try
		{
			old_db = SQLiteDatabase.openDatabase
					(path, null, SQLiteDatabase.OPEN_READONLY);
			Log.e(TAG, "OLD DB EXIST COPYING DATA");
			try
			{
				copyOldDB(old_db);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		catch (SQLiteException e)
		{
			if (old_db != null)
			{
				old_db.close();
			}
		}
		finally
		{
			if (old_db != null)
			{
				return_value = true;
			}
			else
			{
				return_value = false;
			}
			if (old_db != null)
			{
				old_db.close();
			}
		}
		return return_value;
	}
	
	private void copyOldDB(SQLiteDatabase old_db)
	{
		String instanceCode = null;
		// Only the first row's instance_code is taken.
		Cursor c = old_db.query("instance", new String[] { "instance_code" }, null, null, null, null, null);
		if (c != null)
		{
			if (c.moveToFirst())
			{
				instanceCode = c.getString(c.getColumnIndex("instance_code"));
			}
			c.close();
		}
		
		if (instanceCode != null)
		{
			repository.storeInstanceCode(instanceCode);
		}
		
		ArrayList<ThemeParser> themes = null;
		String[] columns = { "data" };
		// Every row's blob is deserialized into a theme and inserted in row order.
		c = old_db.query("theme_parser", columns, null, null, null, null, null);
		if (c != null)
		{
			if (c.moveToFirst())
			{
				themes = new ArrayList<ThemeParser>();
				ThemeParser themeParser = null;
				do
				{
					themeParser = ThemeParser.deSerialize(c.getBlob(c.getColumnIndex("data")));
					themes.add(themeParser);
				}while (c.moveToNext());
			}
			c.close();
		}
		if (themes != null)
		{
			for (int i = 0; i<themes.size(); i++)
			{
				repository.insertThemeParser(themes.get(i));
			}
		}
		
		// If the database named dm_main.sqlite can be copied to a temporary path and opened, that
		// copy replaces old_db as the source for the interface and images. Its table is
		// "interface" with id column "id"; without it, the old file's "interface_parser" and
		// "img_id" are used. The caller still holds and closes the original handle.
		String tmpDBpath = context.getDatabasePath("dm_main.sqlite.tmp").getPath();
		SQLiteDatabase tmpDB = null;
		try
		{
			DataBaseInstaller.copyDataBase(context, tmpDBpath, "dm_main.sqlite");
			tmpDB = SQLiteDatabase.openDatabase(tmpDBpath, null, SQLiteDatabase.OPEN_READONLY);
		}
		catch (Exception ex) 
		{}

		String interface_table = "interface_parser";
		String img_id_column = "img_id";
		if (tmpDB != null)
		{
			old_db = tmpDB;
			interface_table = "interface";            
			img_id_column = "id";
		}

		InterfaceParser interfaceParser = null;
		String[] columns1 = { "data" };
		c = old_db.query(interface_table, columns1, null, null, null, null, null);
		if (c != null)
		{
			if (c.moveToFirst())
			{
				// Each row is parsed, but only the last row that parsed successfully is kept and
				// inserted. A failing row leaves the previous value in place.
				do
				{
					try
					{
						interfaceParser = InterfaceParser.deSerialize(c.getBlob(c.getColumnIndex("data")));
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}while (c.moveToNext());
			}
			c.close();
		}

		if (interfaceParser != null) 
		{
			repository.insertInterfaceParser(interfaceParser);
		}

		HashMap<String, Bitmap> allImages = null;
		// Images are keyed by id, so duplicate ids keep the bitmap from the later row.
		c = old_db.query("images", null, null, null, null, null, null);
		if (c != null)
		{
			if (c.moveToFirst())
			{
				allImages = new HashMap<String, Bitmap>();
				byte[] tempImage = null;
				do
				{
					tempImage = c.getBlob(c.getColumnIndex("data"));	
					allImages.put(c.getString(c.getColumnIndex(img_id_column)),
							CommonUtils.getByteArrayAsBitmap(tempImage));
				}while (c.moveToNext());
			}
			c.close();
		}

		if (allImages != null)
		{
			// The keys are copied into a list so they can be walked by index while each bitmap is
			// inserted or updated.
			ArrayList<String> images_id =  new ArrayList<String>();
			Set<String> id_set = allImages.keySet();
			images_id.addAll(id_set);
			String img_id = null;
			for (int i = 0; i<images_id.size(); i++)
			{
				img_id = images_id.get(i);
				repository.insertUpdateImage(img_id, allImages.get(img_id));
			}
		}     

		if (tmpDB != null)
		{
			tmpDB.close();
		}

		Log.v(TAG, "--------MAIN MOD DB - DROP OLD DB FILE-----------------");
		try
		{
			// deleteDatabase returns false when there was nothing to delete, and the result is
			// only logged.
			boolean result = context.deleteDatabase("dm_mainmodule_repository");
			Log.v(TAG, "--------"+result+"-----------------");
		}catch(Exception ex){ex.printStackTrace();}
		try
		{
			boolean result = context.deleteDatabase("dm_main.sqlite.tmp");
			Log.v(TAG, "--------"+result+"-----------------");
		}catch(Exception ex){ex.printStackTrace();}    

		Log.e(TAG, "DONE COPYING OLD DB DATA");
	} 
}
