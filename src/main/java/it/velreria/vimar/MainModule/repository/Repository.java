/*
 * Keeps the app's local SQLite store of images, serialized interface and theme parsers, disclaimer
 * acceptances, an installation code and service status rows, with one getter and setter family per
 * table. The tables are built in onCreate the first time a database is opened, and dropRepository
 * re-runs it after dropping some of them. Most writers delete the rows they replace before
 * inserting, so the interface and instance tables hold one current row, and service_status is
 * replaced as a whole. Readers open a cursor on getReadableDatabase, walk it, and close it before
 * returning.
 */
package it.velreria.vimar.MainModule.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.util.Log;

import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.InterfaceParser;
import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.ThemeParser;
import it.velreria.vimar.dmengine.module.sdk.libcommons.utils.CommonUtils;
import it.velreria.vimar.dmengine.module.sdk.libmodule.dataclasses.GetStatusService;

import java.util.ArrayList;
import java.util.HashMap;

public class Repository extends SQLiteOpenHelper {
	
	//MainModuleDB name
	public static final String REPOSITORY_NAME = "dm_main.sqlite";
    
    //MainModuleDB folder
    public static final String REPOSITORY_PATH= "/data/data/it.velreria.vimar.MainModule/databases/";
    
    //MainModuleDB OLD name
	public static final String OLD_REPOSITORY_NAME = "dm_mainmodule_repository";
	
	//MainModuleDB version
	private static final int REPOSITORY_VERSION=1;
	
	//MainModuleDB standard
	public static final String ID = "id";
	public static final String DATA = "data";
	/**
	 * Id of the placeholder row that onCreate puts in the interface table with null data;
	 * getInterfaceNumber returns this text until insertInterfaceParser truncates the table.
	 */
	public static final String FIRST_INIT = "FIRST_INIT";
	
	//MainModuleDB IMAGES
	private static final String TABLE_IMAGES = "images";
	private static final String CREATE_TABLE_IMAGES = "CREATE TABLE IF NOT EXISTS "+TABLE_IMAGES+" (id TEXT PRIMARY KEY UNIQUE, data BLOB);";
	
	//MainModuleDB INTERFACE
	public static final String TABLE_INTERFACE = "interface";
	private static final String CREATE_TABLE_INTERFACE = "CREATE TABLE IF NOT EXISTS "+TABLE_INTERFACE+" (id TEXT PRIMARY KEY UNIQUE, data BLOB);";
	
	//MainModuleDB THEME
	private static final String TABLE_THEME = "theme";
	private static final String RESOLUTION = "resolution";
	/**
	 * The key is the pair (id, resolution), so one theme id can be stored once per resolution.
	 */
	private static final String CREATE_TABLE_THEME = "CREATE TABLE IF NOT EXISTS "+TABLE_THEME+" (id TEXT , resolution TEXT, data BLOB, PRIMARY KEY(id,resolution));";

	//MainModuleDB DISCLAIMER
	private static final String TABLE_DISCLAIMER = "disclaimer";
	/**
	 * Holds the text from SQLite datetime('now','localtime'), written by addDisclaimerAccept.
	 */
	private static final String ACCEPT_DATE = "creation_date";
	
	private static final String CREATE_TABLE_DISCLAIMER = "CREATE TABLE IF NOT EXISTS "+
	        TABLE_DISCLAIMER+" (id INTEGER PRIMARY KEY UNIQUE, creation_date TEXT);";
	//MainModuleDB INSTANCE
	private static final String TABLE_INSTANCE = "instance";
	private static final String CREATE_TABLE_INSTANCE = "CREATE TABLE IF NOT EXISTS " + TABLE_INSTANCE  + " (id TEXT PRIMARY KEY UNIQUE);";
    
    //MainModuleDB SERVICE_STATUS
    private static final String TABLE_SERVICE_STATUS = "service_status";
	/**
	 * The credits DEFAULT 0 applies only when the column is left out of an insert; insertStatus
	 * always sets it, explicitly to NULL when the service has no credits.
	 */
	private static final String CREATE_TABLE_SERVICE_STATUS = "CREATE TABLE IF NOT EXISTS "+TABLE_SERVICE_STATUS+" (id TEXT PRIMARY KEY, name TEXT , type TEXT , expired INTEGER, expire_date TEXT, credits INTEGER DEFAULT 0);";
	private static final String NAME="name";
	private static final String TYPE="type";
	private static final String EXPIRED_FLAG="expired";
	private static final String EXPIRE_DATE="expire_date";
	private static final String CREDITS="credits";
	private Context context;
	private static String TAG = Repository.class.getSimpleName();
	
	/**
	 * Constructor
	 * init the superclass's constructor
	 * @param context
	 */
	public Repository(Context context){
        super(context,REPOSITORY_NAME, null, REPOSITORY_VERSION);
        // Kept so getTheRidOFRepository can delete the database file by name.
        this.context=context;
	}
	@Override
    public void onCreate(SQLiteDatabase db){
        // Runs only when the database file has no schema yet; every statement uses IF NOT EXISTS,
        // so calling it again on an existing database only adds the placeholder row.
        Log.v(TAG,"--------MAIN MOD DB - ON CREATE DB-----------------");
        db.execSQL(CREATE_TABLE_IMAGES);
		db.execSQL(CREATE_TABLE_INTERFACE);
		db.execSQL(CREATE_TABLE_THEME);
		db.execSQL(CREATE_TABLE_DISCLAIMER);
		db.execSQL(CREATE_TABLE_INSTANCE);
        db.execSQL(CREATE_TABLE_SERVICE_STATUS);

		// placeholder row marking the first initialization
		ContentValues values = new ContentValues();
		values.put( ID, FIRST_INIT);
		values.put( DATA, (byte[]) null);
		db.insert(TABLE_INTERFACE, "", values);
    }

	/**
	 * With REPOSITORY_VERSION at 1 this only logs; raising the version would reach here and leave
	 * the schema unchanged.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		
		Log.v(TAG,"-------------------------");
		Log.v(TAG,"MAIN MOD DB - UPGRADE TRIG FROM "+oldVersion+" TO "+newVersion);
		Log.v(TAG,"-------------------------");

    }
	
	/**
	 * Drops images, interface, theme and service_status, then onCreate recreates them and
	 * re-inserts the FIRST_INIT row; disclaimer and instance rows survive because those tables are
	 * not dropped and their create statements are skipped.
	 */
	public void dropRepository() {
		//delete tables
		getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGES);
		getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + TABLE_INTERFACE);
		getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + TABLE_THEME);
        getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + TABLE_SERVICE_STATUS);
		
		//create tables
		onCreate(this.getWritableDatabase());
	}
	
	/**
	 * Removes the whole database file, so all tables, including disclaimer and instance, are lost.
	 */
	public void getTheRidOFRepository() {
		//delete database
		context.deleteDatabase(REPOSITORY_NAME);
	}
	
	public void truncate(String TABLE) {
		// A null where clause deletes every row but keeps the table and its schema.
		getWritableDatabase().delete(TABLE, null, null);
	}
	
	/**
	 * Get the code that represent the installation performed
	 * @return
	 */
	public String getInstanceCode() {
		// Stays empty when the instance table has no row; only the first row is read.
		String instanceCode = "";
		Cursor c = getReadableDatabase().query(TABLE_INSTANCE, 
				new String[] { ID }, 
				null,
				null, 
				null, 
				null, 
				null);
		if (c != null && c.moveToFirst()) {
			instanceCode = c.getString(c.getColumnIndex(ID));
    	}
		c.close();
		return instanceCode;
	}
	
	public long storeInstanceCode(String instanceCode) {
		// Clearing first keeps the table at a single row, so getInstanceCode always sees the
		// latest code.
		getWritableDatabase().delete(TABLE_INSTANCE, null, null);	//delete old values
		
		ContentValues values = new ContentValues();
		values.put(ID, instanceCode);
		
		// Returns the new row id, or -1 if the insert failed.
		long ret = getWritableDatabase().insert(TABLE_INSTANCE, null, values);
		return ret;
	}

    public void insertStatus(GetStatusService service){
        ContentValues values = new ContentValues();
        // A null id is put as is; the remaining fields are written as explicit NULLs rather than
        // left out.
        values.put(ID, service.getId());

        if(service.getName()==null)
            values.putNull(NAME);
        else
            values.put(NAME, service.getName());

        if(service.getType()==null)
            values.putNull(TYPE);
        else
            values.put(TYPE, service.getType());

        if(service.getExpired()==null)
            values.putNull(EXPIRED_FLAG);
        else
            values.put(EXPIRED_FLAG, service.getExpired());

        if(service.getExpireDate()==null)
            values.putNull(EXPIRE_DATE);
        else
            values.put(EXPIRE_DATE, service.getExpireDate());

        if(service.getCredits()==null)
            values.putNull(CREDITS);
        else
            values.put(CREDITS, service.getCredits());

        // A second status with an id already present fails on the primary key, so the first one in
        // the list is kept.
        getWritableDatabase().insert(TABLE_SERVICE_STATUS, null, values);
    }

    public void updateServicesStatus(ArrayList<GetStatusService> servicesStatus){
        // The table is emptied first, so an empty list leaves no statuses; each item is inserted
        // on its own and one failing item does not stop the rest.
        truncate(TABLE_SERVICE_STATUS);
        for (GetStatusService status : servicesStatus){
            try{
                insertStatus(status);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    public String getAvailableServicesStatusIds(){
        // Ids are joined with commas, e.g. rows "a" and "b" give "a,b"; no rows give "".
        String ids="";
        String[] cols = {ID};

        Cursor c = getReadableDatabase().query(TABLE_SERVICE_STATUS,
                cols,
                null,
                null,
                null,
                null,
                null);

        if (c != null) {
            while (c.moveToNext()) {
                if(ids.length()>0)
                    ids += ",";

                // A null id is appended as the text "null" by string concatenation.
                ids += c.getString(c.getColumnIndex(ID));
            }
            c.close();
        }
        return ids;
    }

    public String getAvailableServicesStatusNames(){
        // Builds id=name pairs, e.g. rows (a, Alpha) and (b, Beta) give "a=Alpha,b=Beta"; a null
        // name shows as "null".
        String names="";
        String[] cols = {ID, NAME};

        Cursor c = getReadableDatabase().query(TABLE_SERVICE_STATUS,
                cols,
                null,
                null,
                null,
                null,
                null);

        if (c != null) {
            while (c.moveToNext()) {
                if(names.length()>0)
                    names += ",";

                names += c.getString(c.getColumnIndex(ID)) +"="+c.getString(c.getColumnIndex(NAME));
            }
            c.close();
        }
        return names;
    }

    public ArrayList<GetStatusService> getServicesStatus() {
        ArrayList<GetStatusService> result = new ArrayList<GetStatusService>();

        Cursor c = getReadableDatabase().query(TABLE_SERVICE_STATUS,
                null,
                null,
                null,
                null,
                null,
                null);

        if (c != null) {
            while (c.moveToNext()) {
                GetStatusService status = new GetStatusService();
                status.setId(c.getString(c.getColumnIndex(ID)));
                status.setName(c.getString(c.getColumnIndex(NAME)));
                status.setType(c.getString(c.getColumnIndex(TYPE)));
                // Every column is read with getString, so the INTEGER expired and credits values
                // come back in text form, and NULL columns give null.
                status.setExpired(c.getString(c.getColumnIndex(EXPIRED_FLAG)));
                status.setExpireDate(c.getString(c.getColumnIndex(EXPIRE_DATE)));
                status.setCredits(c.getString(c.getColumnIndex(CREDITS)));
                result.add(status);
            }
            c.close();
        }
        return result;
    }
	
	/**
	 * inserisce il parser delle interfacce nella table, sostituendo i dati precedenti
	 * 
	 * @param interfaceParser - parser interface
	 * @return
	 */
	public long insertInterfaceParser(InterfaceParser interfaceParser) {
		// Also removes the FIRST_INIT placeholder, leaving only the row inserted below.
		truncate(TABLE_INTERFACE);	// delete old data
		
		ContentValues values = new ContentValues();
		byte[] data;
		try {
			// A null interface number is stored under id "0", otherwise its string form.
			values.put(ID, interfaceParser.getInterfaceNumber()==null?"0":""+interfaceParser.getInterfaceNumber() );
			data = InterfaceParser.serialize(interfaceParser);
			values.put(DATA, data);
			return getWritableDatabase().insertWithOnConflict(TABLE_INTERFACE, null, values,SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when serialization or the insert throws; a failed insert without an
		// exception returns -1 from the line above.
		return 0;
	}
	
	/**
	 * ritorna l'ultimo interface parser salvato
	 * @return null se non esiste nessuna interfaccia o in caso di errore
	 */
	public InterfaceParser getInterfaceParser() {

        Cursor cursor=null;
		InterfaceParser interfaceParser = null;
		String[] columns = { DATA };
 
		try{
			cursor = getReadableDatabase().query(TABLE_INTERFACE, columns, null, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// The value from the last row visited wins; after insertInterfaceParser there is
				// one row.
				do {
					byte[] serializedParser = cursor.getBlob(cursor.getColumnIndex(DATA));
					interfaceParser = InterfaceParser.deSerialize(serializedParser);
				} while (cursor.moveToNext());
			}
		}
		catch(Exception e){



		}
		finally {
			try{
				// cursor is still null if the query threw, so this close is wrapped to ignore that
				// case.
				cursor.close();
			}catch (Exception e2){

			}
		}



		
		return interfaceParser;
	}
	/**
	 * ritorna il numero di interfaccia dell'ultima interfaccia parser salvata
	 * @return null se non esiste nessuna interfaccia altrimenti il numero di interfaccia
	 */
	public String getInterfaceNumber() {
		String interfaceNumber = null;
		String[] columns = { ID };
		Cursor c = getReadableDatabase().query(TABLE_INTERFACE, columns, null, null, null, null, null);
		if (c != null && c.moveToFirst()) {
			do {
				// Keeps the last row's id; right after onCreate the only row gives "FIRST_INIT".
				interfaceNumber = c.getString(c.getColumnIndex(ID));
			} while (c.moveToNext());
		}
		c.close();
		return interfaceNumber;
	}
	
	
	
	/**
	 * inserisce il theme parser nella table
	 * 
	 * @param themeParser
	 * @return
	 */
	public long insertThemeParser(ThemeParser themeParser) {
		
		// Deletes only the row for this id and resolution, so themes for other resolutions stay.
		getWritableDatabase().delete(TABLE_THEME, ID + " = ? AND "+RESOLUTION+" = ?",
				new String[] { String.valueOf(themeParser.getThemeId()), String.valueOf(themeParser.getThemeResolution()) });
				
		ContentValues values = new ContentValues();
		byte[] data;
		
		values.put(ID, themeParser.getThemeId());
		values.put(RESOLUTION, themeParser.getThemeResolution());
		data = ThemeParser.serialize(themeParser);
		values.put(DATA, data);
		
		long ret = getWritableDatabase().insertWithOnConflict(TABLE_THEME, null, values,SQLiteDatabase.CONFLICT_REPLACE);
		return ret;
	}
	
	/**
	 * ritorna l'array di tutti i theme parser salvati
	 * 
	 * @return null se non esiste nessun theme altrimenti la lista dei themeParser
	 */
	public ArrayList<ThemeParser> getThemeParser() {
		// Stays null rather than an empty list when the theme table has no rows.
		ArrayList<ThemeParser> themnes = null;
		String[] columns = { DATA };
		
		Cursor c = getReadableDatabase().query(TABLE_THEME, columns, null, null, null, null, null);
		if (c != null && c.moveToFirst()) {
			themnes = new ArrayList<ThemeParser>();
			do {
				byte[] serializedParser = c.getBlob(c.getColumnIndex(DATA));
				ThemeParser themeParser = ThemeParser.deSerialize(serializedParser);
				themnes.add(themeParser);
			} while (c.moveToNext());
		}
		c.close();
		return themnes;
	}
	
	/**
	 * ritorna l'id del theme corrente
	 * @return null se non c'e' nessun theme.id
	 */
	public String getThemeId() {
		String themeId = null;
		String[] columns = { ID };
		Cursor c = getReadableDatabase().query(TABLE_THEME, columns, null, null, null, null, null);
		if (c != null && c.moveToFirst()) {
			do {
				// With several resolution rows, the id of the last row in cursor order is
				// returned.
				themeId = c.getString(c.getColumnIndex(ID));
			} while (c.moveToNext());
		}
		c.close();
		return themeId;
	}
	
	public String getThemeResolutions(String Separator) {
		String themeResolution = "";
		
		String[] columns = {RESOLUTION};
		Cursor c = getReadableDatabase().query(TABLE_THEME, columns,null,null,null,null,null);
		if (c != null && c.moveToFirst()) {
			boolean first=true;
			do {		
				// The separator goes between values only, e.g. rows r1 and r2 with "," give
				// "r1,r2"; no rows give "".
				if (!first) themeResolution += Separator;
				first=false;

				themeResolution += c.getString(c.getColumnIndex(RESOLUTION));
				
								
			} while (c.moveToNext());
		}
		
		c.close();
		
		return themeResolution;
	}
	
	public int deleteImage(String id) {
		// Returns the number of rows removed, 0 when the id is absent.
		return getWritableDatabase().delete(TABLE_IMAGES, ID + " = ?", new String[] { String.valueOf(id) });
	}
	
	public long insertUpdateImage(String id, Bitmap image) {
		
		// The delete before the insert, together with CONFLICT_REPLACE, makes this an upsert keyed
		// on id.
		deleteImage(id);
				
		ContentValues values = new ContentValues();
		values.put(ID, id);
		// The bitmap is turned into bytes by CommonUtils before storing.
		values.put(DATA, CommonUtils.getBitmapAsByteArray(image));
		
		long ret = getWritableDatabase().insertWithOnConflict(TABLE_IMAGES, null, values,SQLiteDatabase.CONFLICT_REPLACE);
		return ret;
	}
	
	public long insertUpdateImageData(String id, byte[] image_data) {
		
		deleteImage(id);
				
		ContentValues values = new ContentValues();
		values.put(ID, id);
		values.put(DATA, image_data);
		
		long ret = getWritableDatabase().insertWithOnConflict(TABLE_IMAGES, null, values,SQLiteDatabase.CONFLICT_REPLACE);
		return ret;
	}
	
	public Bitmap getImage(String id) {
		
		byte[] tempImage = null;
		
		String[] columns = {DATA};
		Cursor c = getReadableDatabase().query(TABLE_IMAGES, columns,ID + " = ?",new String[] { String.valueOf(id) },null,null,null);
		// id is the primary key, so at most one row matches.
		if (c != null && c.moveToFirst()) {			
			do {		
				tempImage = c.getBlob(c.getColumnIndex(DATA));
			} while (c.moveToNext());
		}		
		c.close();
		
		// tempImage is still null when no image has this id and is passed on as null.
		return CommonUtils.getByteArrayAsBitmap(tempImage);
	}
	
	public HashMap<String, Bitmap> getAllImages() {
		
		HashMap<String, Bitmap> allImages = new HashMap<String, Bitmap>();
		byte[] tempImage = null;
		
		Cursor c = getReadableDatabase().query(TABLE_IMAGES, null,null,null,null,null,null);
		if (c != null && c.moveToFirst()) {			
			do {		
				tempImage = c.getBlob(c.getColumnIndex(DATA));
				
				// The map is keyed by image id; each blob is converted back to a bitmap as it is
				// read.
				allImages.put(c.getString(c.getColumnIndex(ID)), 
						CommonUtils.getByteArrayAsBitmap(tempImage));
			} while (c.moveToNext());
		}		
		c.close();
		
		return allImages;
	}

	/**
	 * verifica che tutte le immagini definite nel inteface parser siano state scaricate e salvate nel db
	 * 
	 * @return boolean
	 */
	public boolean haveAllImages() {
		int numRows = 0, numImages = 0;
		// Counts rows with a non-null id; the second query counts rows with non-null data.
		Cursor c = getReadableDatabase().query(TABLE_IMAGES, new String[] {"count(" + ID + ")"}, ID + " is not null",null,null,null,null);
		if (c != null && c.moveToFirst()) {			
			do {		
				numRows = c.getInt(0);
			} while (c.moveToNext());
		}
		c.close();
		
		c = getReadableDatabase().query(TABLE_IMAGES, new String[] {"count(" + DATA + ")"}, DATA + " is not null",null,null,null,null);
		if (c != null && c.moveToFirst()) {			
			do {		
				numImages = c.getInt(0);
			} while (c.moveToNext());
		}
		c.close();
		
		boolean ret;
		
		// True only when every row has data; e.g. 5 rows with 4 blobs give false, and an empty
		// table gives 0 == 0, true.
		if (numImages == numRows)
			ret = true;
		else
			ret = false;
		
		return ret;
	}
	
	/**
	 * ritorna la versione dell'ultima accettazione in base alla data
	 * 
	 * @return
	 * 		int -999 se non ci sono accettazioni, altrimenti la versione
	 */
	public int getLastDisclaimerVersionByDate(){
		int versione = -999;
		// datetime output has the form YYYY-MM-DD HH:MM:SS, so the text max is the latest
		// acceptance; on a tie the first matching row is used.
		Cursor c = getReadableDatabase().query(TABLE_DISCLAIMER, new String[] {ID},ACCEPT_DATE+" = (select max("+ACCEPT_DATE+") from "+TABLE_DISCLAIMER+")",null,null,null,null);
		if (c != null && c.moveToFirst()) {
			versione = c.getInt(c.getColumnIndex(ID));
		}
		c.close();
		return versione;
	}
	
	/**
	 * ritorna la versione dell'ultima accettazione in base all'id (n.versione)
	 * 
	 * @return
	 * 		int -999 se non ci sono accettazioni, altrimenti la versione
	 */
	public int getLastDisclaimerVersion(){
		int versione = -999;
		// Picks the highest version number stored, whatever its date.
		Cursor c = getReadableDatabase().query(TABLE_DISCLAIMER, new String[] {ID},ID+" = (select max("+ID+") from "+TABLE_DISCLAIMER+")",null,null,null,null);
		if (c != null && c.moveToFirst()) {
			versione = c.getInt(c.getColumnIndex(ID));
		}
		c.close();
		return versione;
	}
	
	/**
	 * inserisce la data di installazione del presente disclaimer
	 * 
	 * @param versione
	 * @return
	 * 		boolean true se ok, false altrimenti
	 */
	public boolean addDisclaimerAccept(int versione){
		boolean ret = false;
		
		String date = "";
		// The timestamp comes from SQLite in local time so it matches the text ordering used by
		// getLastDisclaimerVersionByDate.
		Cursor c = getReadableDatabase().rawQuery("SELECT datetime('now','localtime')", null);
		if (c != null && c.moveToFirst()) {
			date = c.getString(0);
		}
		c.close();
		
		ContentValues values = new ContentValues();
		// The version is the primary key, so accepting the same version twice makes the insert
		// fail and the method return false.
		values.put(ID, versione);
		values.put(ACCEPT_DATE, date);
		
		try {
			ret = getReadableDatabase().insert(TABLE_DISCLAIMER, null, values) != -1;
		} catch (SQLiteConstraintException e1) {
			Log.w(TAG, "INSERT - disclaimer gia' presente:"+versione);
		} catch (Throwable e2) {
			Log.e(TAG, "INSERT - errore generico:"+e2.getMessage());
		}
				
		return ret;
	}
	
	/**
	 * elimina tutte le accettazioni
	 */
	public void removeDisclaimerAccept(){
		try {
			// Any error is swallowed, so the caller cannot tell whether rows were removed.
			getReadableDatabase().delete(TABLE_DISCLAIMER, null, null);
		} catch (Exception e) {}			
	}
}
