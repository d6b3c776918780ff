/*
 * Stores the engine's cached XML documents, images, per-service status and key/value parameters in
 * one local SQLite file opened through SQLiteOpenHelper. The file is opened lazily by
 * getReadableDatabase or getWritableDatabase, and on first open onCreate builds all eight tables
 * and seeds the interface table. Most "insertUpdate" methods replace a row by deleting it and then
 * inserting a fresh one in two separate statements, with no transaction around them. Most getters
 * walk every matching row and keep the last value seen, and they return null or a default when
 * nothing matches or the query throws.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.util.Log;

import it.velreria.vimar.dmengine.module.sdk.libcommons.utils.CommonUtils;
import it.velreria.vimar.dmengine.module.sdk.libmodule.dataclasses.GetStatusService;

import java.util.ArrayList;

public class ServiceRepositoryManager extends SQLiteOpenHelper {
	/**
	 * File name passed to the helper; every table below lives in this one database.
	 */
	private static final String REPOSITORY_NAME = "dm_engine.sqlite";
    /**
     * Schema version handed to SQLiteOpenHelper; raising it above the version stored on the device
     * makes the helper call onUpgrade on the next open.
     */
    private static final int REPOSITORY_VERSION = 1;
    /**
     * Name of a separate database file that onUpgrade deletes; no table in this class reads or
     * writes it.
     */
    private static final String OLD_REPOSITORY_NAME = "DmEngineServiceRepository";
    
    private static final String TABLE_INTERFACE = "interface";
    private static final String TABLE_THEMES = "themes";
    private static final String TABLE_IMAGES = "images";
    private static final String TABLE_MARKETS = "markets";
    private static final String TABLE_SERVICE_STATUS = "service_status";
    private static final String TABLE_FEEDBACK_DATA = "feedback_data";
    private static final String TABLE_DM_REGISTRATION_PARAMETERS = "dm_registration_parameters";
    private static final String TABLE_DM_PUSH_PARAMETERS = "dm_push_parameters";
     
    /**
     * Column names shared by several tables, so one constant such as ID serves the interface,
     * themes, images, markets, service status and feedback tables alike.
     */
    private static final String ID = "id";
    private static final String XML = "xml";
    private static final String DATA = "data";
    private static final String ERR = "error";
    private static final String RES = "resolution";
    
    /**
     * Columns of the service status table; CREDITS_USED is written only by the credit update
     * methods, never by insertUpdateServiceStatus.
     */
    private static final String EXPIRE_FLAG = "expire_flag";
    private static final String EXPIRE_DATE = "expire_date";
    private static final String CREDITS_AVAILABLE = "credits_available";
    private static final String CREDITS_USED = "credits_used";
    /**
     * Column pair used by both parameter tables.
     */
    private static final String KEY = "key";
    private static final String VALUE = "value";
    
        
    /**
     * Kept only so onUpgrade can delete another database file through the Context.
     */
    private Context context;
    private static final String TAG = ServiceRepositoryManager.class.getSimpleName();
    
    /**
     * Every statement uses IF NOT EXISTS, so running them against a file that already holds the
     * tables does not fail.
     */
    private static final String CREATE_TABLE_INTERFACE = "CREATE TABLE IF NOT EXISTS interface (id TEXT PRIMARY KEY, xml TEXT);";
    /**
     * Themes are keyed by the pair (id, resolution), so one theme id can hold one XML document per
     * resolution.
     */
    private static final String CREATE_TABLE_THEMES = "CREATE TABLE IF NOT EXISTS themes (id TEXT , resolution TEXT, xml TEXT, PRIMARY KEY (id, resolution));";
    /**
     * The error column defaults to 0; rows with 0 are the ones counted by getValidImagesCount and
     * accepted by isValid.
     */
    private static final String CREATE_TABLE_IMAGES = "CREATE TABLE IF NOT EXISTS images (id TEXT PRIMARY KEY, data BLOB, error INTEGER DEFAULT (0));";
    private static final String CREATE_TABLE_SERVICE_STATUS = "CREATE TABLE IF NOT EXISTS service_status (id TEXT PRIMARY KEY, expire_flag INTEGER, expire_date TEXT, credits_available INTEGER DEFAULT 0, credits_used INTEGER DEFAULT 0);";
    private static final String CREATE_TABLE_MARKETS = "CREATE TABLE IF NOT EXISTS markets (id  TEXT PRIMARY KEY, xml TEXT);";
    /**
     * An INTEGER PRIMARY KEY column is filled by SQLite with a new row id when the insert leaves
     * it out, as insertFeedbackData does.
     */
    private static final String CREATE_TABLE_FEEDBACK_DATA = "CREATE TABLE IF NOT EXISTS feedback_data (id INTEGER PRIMARY KEY, xml TEXT);";
    private static final String CREATE_TABLE_DM_REGISTRATION_PARAMETERS = "CREATE TABLE IF NOT EXISTS dm_registration_parameters (key TEXT PRIMARY KEY, value TEXT);";
    private static final String CREATE_TABLE_DM_PUSH_PARAMETERS = "CREATE TABLE IF NOT EXISTS dm_push_parameters (key TEXT PRIMARY KEY,value TEXT);";

    
    
    
    /**
     * Passing a null CursorFactory makes the helper use the default cursor; no database is opened
     * until a getter or setter asks for one.
     */
    public ServiceRepositoryManager(Context context) {
        super(context, REPOSITORY_NAME, null, REPOSITORY_VERSION);
        this.context = context;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
    	db.execSQL(CREATE_TABLE_INTERFACE);
        db.execSQL(CREATE_TABLE_THEMES);
        db.execSQL(CREATE_TABLE_IMAGES);
        db.execSQL(CREATE_TABLE_SERVICE_STATUS);
        db.execSQL(CREATE_TABLE_MARKETS);
        db.execSQL(CREATE_TABLE_FEEDBACK_DATA);
        db.execSQL(CREATE_TABLE_DM_REGISTRATION_PARAMETERS);
        db.execSQL(CREATE_TABLE_DM_PUSH_PARAMETERS);
        
        // Seeds the interface table with id "0" and an empty XML string, so getInterface and
        // getInterfaceNumber return "" and "0" rather than null before any interface is stored.
        ContentValues interfaceTableValues = new ContentValues();
		interfaceTableValues.put(ID, "0");
		interfaceTableValues.put(XML, "");
		db.insert(TABLE_INTERFACE, null, interfaceTableValues);
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e(TAG, "-------------------------");
		Log.e(TAG, "--------ENGINE DB - UPGRADE TRIG FROM " + oldVersion	+ " TO " + newVersion);
		Log.e(TAG, "-------------------------");
		
		// Only when the stored version is below the new one is the other database file removed;
		// the tables in this file are left as they are.
		if (oldVersion < newVersion) {
			// drop the database file of the previous repository
			Log.v(TAG, "--------ENGINE DB - DROP OLD DB FILE-----------------");
			try {
				// deleteDatabase returns false when no file of that name exists, which is logged
				// and not treated as an error.
				boolean result = context.deleteDatabase(OLD_REPOSITORY_NAME);
				Log.v(TAG, "--------" +result+ "-----------------");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	// -------------- MARKETS TABLE --------------------------------------------

	public long setMarketsXML(String xml) {
		// Clearing the table first keeps at most one markets row, so the getters below see a
		// single document.
		getWritableDatabase().delete(TABLE_MARKETS, null, null);
		
		ContentValues values = new ContentValues();
		// The row id is the current time in milliseconds as text, e.g. "1700000000000";
		// getMarketsTimestamp parses it back to learn when the XML was stored.
		values.put(ID, "" + System.currentTimeMillis());
		values.put(XML, xml);
		
		// Returns the new row id, or -1 if the insert fails.
		return getWritableDatabase().insert(TABLE_MARKETS, null, values);
	}

	/**
	 * Returns the XML of the last row the cursor yields, or null when the table is empty or the
	 * query throws.
	 */
	public String getMarketsXML() {
		Cursor c;
		String marketsXML = null;
		try {
			c = getReadableDatabase().query(TABLE_MARKETS, 
							null, 
							null, 
							null, 
							null, 
							null,
							null);
			if (c != null) {
				while (c.moveToNext()) {
					marketsXML = c.getString(c.getColumnIndex(XML));
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return marketsXML;
	}
	
	/**
	 * Returns 0 when the table is empty, when the query throws, or when the stored id does not
	 * parse as a long.
	 */
	public long getMarketsTimestamp() {
		Cursor c;
		long id = 0;
		try {
			String[] columns = { ID };
			c = getReadableDatabase().query(TABLE_MARKETS, 
							columns, 
							null, 
							null, 
							null, 
							null,
							null);
			if (c != null) {
				while (c.moveToNext()) {
					try {
						// A parse failure is swallowed here so one bad row leaves id at its
						// previous value instead of aborting the loop.
						id = Long.parseLong(c.getString(c.getColumnIndex(ID)));
					} catch (Exception e) {
					}
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;
	}
	
	// -------------- INTERFACE TABLE ------------------------------------------
	
	public long insertUpdateInterface(String interfaceNumber, String interfaceXml) {
		
		// Deletes every row, including the "0" row seeded in onCreate, so the table again holds
		// exactly the one interface being inserted.
		getWritableDatabase().delete(TABLE_INTERFACE, null, null);
		
		ContentValues values = new ContentValues();
        values.put(ID, interfaceNumber);
		values.put(XML, interfaceXml);
		
		return getWritableDatabase().insert(TABLE_INTERFACE, null, values);
	}
	
	 public String getInterface() {
	        Cursor c;
	        String interfaceXml = null;
	        try {
	            // Ordering is on a TEXT column, so it is lexical: with ids "10" and "9" the cursor
	            // gives "10" then "9" and the loop keeps "9". Normally only one row exists.
	            c = getReadableDatabase().query(TABLE_INTERFACE, 
		                null, 
		                null, 
		                null, 
		                null, 
		                null, 
		                "id ASC");
	            if (c != null) {
	                while (c.moveToNext()) {
	                    interfaceXml = c.getString(c.getColumnIndex(XML));
	                }
	                c.close();
	            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return interfaceXml;
    }
	 
	 /**
	  * Same query and ordering as getInterface, but reads the id column; returns null only if the
	  * table is empty or the query fails.
	  */
	 public String getInterfaceNumber() {
	        Cursor c;
	        String interfaceNumber = null;
	        try {
	            c = getReadableDatabase().query(TABLE_INTERFACE, 
		                null, 
		                null, 
		                null, 
		                null, 
		                null, 
		                "id ASC");
	            if (c != null) {
	                while (c.moveToNext()) {
	                	interfaceNumber = c.getString(c.getColumnIndex(ID));
	                }
	                c.close();
	            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return interfaceNumber;
    }
	
	// -------------- THEMES TABLE ---------------------------------------------
	
	public int deleteTheme(String id, String resolution) {
        // Both id and resolution must match, so only the one resolution variant of a theme is
        // removed.
        String whereClause = ID + " = ?"
        		+ " AND "
        		+ " " + RES + " = ?"; 
        
        // String.valueOf on a null String yields the text "null", which is then bound as the
        // argument. Returns the number of rows deleted.
        return getWritableDatabase().delete(TABLE_THEMES, whereClause,
        		new String[] { String.valueOf(id), String.valueOf(resolution) });
	}
    
    public long insertUpdateTheme(String id, String xml, String resolution) {
        // Deleting first means an insert with an existing (id, resolution) pair cannot hit the
        // composite primary key.
        deleteTheme(id, resolution);
        
        ContentValues values = new ContentValues();
        values.put(ID, id);
        values.put(XML, xml);
        values.put(RES, resolution);
        
        return getWritableDatabase().insert(TABLE_THEMES, null, values);
    }
    
    /**
     * Returns null when no theme matches the pair. Because of the composite key at most one row
     * matches, so the loop reads one value.
     */
    public String getTheme(String id, String resolution) {
        Cursor c = null;
        String xml = null;
        try {
            c = getReadableDatabase().query(TABLE_THEMES, 
                    null, 
                    ID + " = ? "
                    		+ " AND "
                    		+ " " + RES + " = ?" , 
                    new String[] { String.valueOf(id), String.valueOf(resolution) }, 
                    null, 
                    null, 
                    null);
                if (c != null && c.moveToFirst()) {
                    do {
                        xml = c.getString(c.getColumnIndex(XML));
                    } while (c.moveToNext());
                }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
        	// The close is wrapped so that a null cursor, left when the query throws, does not
        	// raise from the finally block.
        	try {
				c.close();
			} catch (Exception e) { }
        }
        
        return xml;
    }
    
    /**
     * Returns an empty list, never null, when the id has no themes or the query fails.
     */
    public ArrayList<String> getThemeResolutionsById(String id) {
    	Cursor c = null;
    	ArrayList<String> resolutions = new ArrayList<String>();
        try {
            c = getReadableDatabase().query(TABLE_THEMES, 
                    null, 
                    ID + " = ?", 
                    new String[] { String.valueOf(id) }, 
                    null, 
                    null, 
                    null);
                if (c != null && c.moveToFirst()) {
                    do {
                    	resolutions.add(c.getString(c.getColumnIndex(RES)));
                    } while (c.moveToNext());
                }
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
        	try {
				c.close();
			} catch (Exception e) { }
        }
        
        return resolutions;
    }

	/**
	 * Unlike the other theme getters this query is not inside a try, so database errors reach the
	 * caller.
	 */
	public ArrayList<String[]> getThemeIds() {
		ArrayList<String[]> values = null;
		Cursor c;
		c = getReadableDatabase().query(TABLE_THEMES, 
				null, 
				null, 
				null, 
				null, 
				null, 
				null);
		// Returns null for an empty table and otherwise one two-element array per row, ordered
		// {id, resolution}.
		if (c != null) {
			if (c.moveToFirst()) {
				values = new ArrayList<String[]>();
				do {
					String[] id_res = { c.getString(c.getColumnIndex(ID)), c.getString(c.getColumnIndex(RES)) };
					values.add(id_res);
				} while (c.moveToNext());
			}
			c.close();
		}

		return values;
	}

	// -------------- IMAGES TABLE ---------------------------------------------
	
	public int deleteImage(String id) {
        String whereClause = ID + " = ?"; 
        
        return getWritableDatabase().delete(TABLE_IMAGES, whereClause, new String[] { String.valueOf(id) });
	}
    
    /**
     * Stores the image as valid, with the error flag set to 0.
     */
    public long insertUpdateImage(String id, Bitmap bitmap) {
    	return insertUpdateImage(id, bitmap, false);
    }
    
    /**
     * Replaces any row with this id; the error flag lets a placeholder be stored for an image that
     * could not be fetched, and such rows are excluded from getValidImagesCount.
     */
    public long insertUpdateImage(String id, Bitmap bitmap, boolean error) {
        deleteImage(id);
        
        ContentValues values = new ContentValues();
        values.put(ID, id);
        // The bitmap is stored as the byte array CommonUtils produces for PNG at quality 100;
        // getImage turns those bytes back into a Bitmap through CommonUtils.
        byte[] imageData = CommonUtils.getBitmapAsCompressedByteArray(bitmap, Bitmap.CompressFormat.PNG, 100);
        values.put(DATA, imageData);
        // SQLite has no boolean type, so the flag is stored as 1 for an error and 0 otherwise.
        values.put(ERR, error ? 1 : 0);
        
        return getWritableDatabase().insert(TABLE_IMAGES, null, values);
    }

    /**
     * Returns null when no row has this id or when the query or decode throws.
     */
    public Bitmap getImage(String id) {
        Cursor c = null;
        byte[] imageDataByteArray = null;
        Bitmap imageData = null;
        try {
            c = getReadableDatabase().query(TABLE_IMAGES, 
                    null, 
                    ID + " = ?", 
                    new String[] { String.valueOf(id) }, 
                    null, 
                    null, 
                    null);
                if (c != null && c.moveToFirst()) {
                    do {
                        imageDataByteArray = c.getBlob(c.getColumnIndex(DATA));
    					imageData = CommonUtils.getByteArrayAsBitmap(imageDataByteArray);
                    } while (c.moveToNext());
                }
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
        	try {
				c.close();
			} catch (Exception e) { }
        }
        
        return imageData;
    }
    
	/**
	 * Returns the stored bytes without decoding them, or null when no row has this id.
	 */
	public byte[] getImageBytes(String id) {
		Cursor c = null;
		byte[] imageDataByteArray = null;
		try {
			c = getReadableDatabase().query(TABLE_IMAGES, 
					null, 
					ID + " = ?", 
					new String[] { String.valueOf(id) }, 
					null, 
					null, 
					null);
			if (c != null && c.moveToFirst()) {
				do {
					imageDataByteArray = c.getBlob(c.getColumnIndex(DATA));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				c.close();
			} catch (Exception e) {
			}
		}

		return imageDataByteArray;
	}
    
    public int getValidImagesCount() {
        
        Cursor c = null;
        int numImages = 0;
        try {
            // The count(id) projection makes the cursor hold one row with the count in column 0,
            // e.g. three rows with error 0 and one with error 1 give 3.
            c = getReadableDatabase().query(TABLE_IMAGES, 
                    new String[] { "count(id)" }, 
                    "error=0", 
                    null, 
                    null, 
                    null, 
                    null);
                if (c != null && c.moveToFirst()) {
                    do {
                        numImages = c.getInt(0); 
                    } while (c.moveToNext());
                }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
        	try {
				c.close();
			} catch (Exception e) { }
        }
        
        return numImages;
    }
    
    /**
     * Returns false both for an image stored with the error flag set and for an id that has no row
     * at all.
     */
    public boolean isValid (String img) {
    	Cursor c = null;
    	boolean ret = false;
    	try {
            c = getReadableDatabase().query(TABLE_IMAGES, 
                    new String[] { ERR }, 
                    "id=?", 
                    new String[] { String.valueOf(img) }, 
                    null, 
                    null, 
                    null);
                if (c != null && c.moveToFirst()) {
                    do {
                        // Column 0 is the error column, the only one projected, so a stored 0
                        // means valid.
                        ret = c.getInt(0) == 0; 
                    } while (c.moveToNext());
                }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
        	try {
				c.close();
			} catch (Exception e) { }
        }
		return ret;
    }
    
    // -------------- SERVICE STATUS TABLE -------------------------------------

    public int deleteServiceStatus(String id) {
        String whereClause = ID + " = ?"; 

        return getWritableDatabase().delete(TABLE_SERVICE_STATUS, whereClause, new String[] { String.valueOf(id) });
    }
 
    /**
     * Replaces a service's status row; a null id or expire date is stored as "", and an expired
     * flag or credits value that does not parse as an integer is stored as 0.
     */
    public long insertUpdateServiceStatus(GetStatusService serviceStatus) throws Exception {
        // Deletes before the null check below, so a null id is bound as the text "null" here while
        // the row itself is inserted with id "".
        int delete_result = deleteServiceStatus (serviceStatus.getId());
        String service_id = serviceStatus.getId()!=null ? serviceStatus.getId() : "";
        String service_expire_date = serviceStatus.getExpireDate()!=null ?
        		serviceStatus.getExpireDate() : "";
        int service_expired = 0;
        try {
        	service_expired = Integer.parseInt(serviceStatus.getExpired());
        } catch (Exception e) { }
        int service_credits = 0;
        try {
        	service_credits = Integer.parseInt(serviceStatus.getCredits());
        } catch (Exception e) { }
        
        // CREDITS_USED is not put, so the reinserted row takes the column default 0; a value set
        // earlier by updateCreditsUsed or updateCredits is reset to 0 by this method.
        ContentValues values = new ContentValues();
        
        values.put(ID, service_id);
        values.put(EXPIRE_DATE, service_expire_date);
        values.put(EXPIRE_FLAG, service_expired);
        values.put(CREDITS_AVAILABLE, service_credits);
        
        long result = -1;
        // Inserts only when the delete did not return -1; otherwise the method returns -1 without
        // writing.
        if (delete_result != -1) {
        	try {
        		// With CONFLICT_IGNORE, a row that would clash on the primary key is skipped
        		// rather than raising, and the call returns -1 instead of a row id.
        		result = getWritableDatabase().insertWithOnConflict(TABLE_SERVICE_STATUS, 
        				null, 
        				values, 
        				SQLiteDatabase.CONFLICT_IGNORE);
        	} catch (Exception e) {
        		result = -1;
        		e.printStackTrace();
        	}
	    }
        
        return result;
    }
    
    /**
     * Returns null when no row has this id; the integer columns come back as decimal strings, e.g.
     * a stored credits value of 5 becomes "5".
     */
    public GetStatusService getServiceStatus(String id) {
        Cursor c = null;
        GetStatusService result = null;
        try {
            c = getReadableDatabase().query(TABLE_SERVICE_STATUS, 
                    null, 
                    ID + " = ?",  
                    new String[] { String.valueOf(id) }, 
                    null, 
                    null, 
                    null);
            if (c != null && c.moveToFirst()) {
            	do {
            		if (result == null) {
            			result = new GetStatusService();
            		}
            		result.setId(c.getString(c.getColumnIndex(ID)));
            		result.setExpired(""+c.getInt(c.getColumnIndex(EXPIRE_FLAG)));
            		result.setExpireDate(c.getString(c.getColumnIndex(EXPIRE_DATE)));
            		result.setCredits(""+c.getInt(c.getColumnIndex(CREDITS_AVAILABLE)));
            	} while (c.moveToNext());
        	}
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	if (c != null) {
				c.close();
			}
        }
        
        return result;
    }
    
    /**
     * Returns an empty list when the table is empty; this query is not inside a try, so database
     * errors reach the caller.
     */
    public ArrayList<GetStatusService> getAllServiceStatus() {
        Cursor c = null;
        ArrayList<GetStatusService> result = new ArrayList<GetStatusService>();
        c = getReadableDatabase().query(TABLE_SERVICE_STATUS, 
                null, 
                null, 
                null, 
                null, 
                null, 
                null);
        GetStatusService tempServiceStatus = new GetStatusService();
        if (c != null && c.moveToFirst()) {
        	do {
        		// A new object is built for each row so every list entry is distinct; the one
        		// created before the loop is never added.
        		tempServiceStatus = new GetStatusService();
        		tempServiceStatus.setId(c.getString(c.getColumnIndex(ID)));
        		tempServiceStatus.setExpired(""+c.getInt(c.getColumnIndex(EXPIRE_FLAG)));
        		tempServiceStatus.setExpireDate(c.getString(c.getColumnIndex(EXPIRE_DATE)));
        		tempServiceStatus.setCredits(""+c.getInt(c.getColumnIndex(CREDITS_AVAILABLE)));
        		result.add(tempServiceStatus);
        	} while (c.moveToNext());
    	}
        c.close();
        
        return result;
    }
    
    /**
     * Changes only credits_used on an existing row and does not insert one, so an unknown id gives
     * 0; -1 means the update threw.
     */
    public long updateCreditsUsed(String id, Integer credits) {
    	ContentValues values = new ContentValues();
		values.put (CREDITS_USED, credits);
		
		long result = -1;
		try {
			result = getWritableDatabase().update (TABLE_SERVICE_STATUS, 
					values, 
					ID + " = ?", 
					new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
    
    /**
     * Sets both credit columns on an existing row and returns the number of rows changed; errors
     * are not caught here.
     */
    public int updateCredits(String id, Integer credits_used, Integer credits_available) {
    	ContentValues values = new ContentValues();
    	values.put (CREDITS_USED, credits_used);
    	values.put (CREDITS_AVAILABLE, credits_available);
    	return getWritableDatabase().update(TABLE_SERVICE_STATUS, values, ID + " = ?", new String[] { String.valueOf(id) });
    }
    
    /**
     * Returns null when no row has this id, which callers can tell apart from a stored 0 because
     * the result is a boxed Integer.
     */
    public Integer getCreditsUsed (String id) {
    	Cursor c = null;
        Integer result = null;
        try {
            c = getReadableDatabase().query(TABLE_SERVICE_STATUS, 
                    null, 
                    ID + " = ?",  
                    new String[] { String.valueOf(id) }, 
                    null, 
                    null, 
                    null);
            if (c != null && c.moveToFirst()) {
            	do {
            		result = c.getInt(c.getColumnIndex(CREDITS_USED));
            	} while (c.moveToNext());
        	}
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
			try {
				c.close();
			} catch (Exception e) {
			}
		}

		return result;
	}
    
    // -------------- FEEDBACK DATA TABLE --------------------------------------------
	public long insertFeedbackData(String xml) {
		
		ContentValues values = new ContentValues();
		values.put(XML, xml);        
		return getWritableDatabase().insert(TABLE_FEEDBACK_DATA, null, values);
	}
	
	/**
	 * Returns the number of rows removed.
	 */
	public long deleteAllFeedbackData() {
		
        return getWritableDatabase().delete(TABLE_FEEDBACK_DATA, null, null);
	}
	
	/**
	 * Returns null, not an empty list, when the table holds no rows; rows come in the cursor's
	 * order with no ORDER BY.
	 */
	public ArrayList<String> getAllFeedbackData() {
		
		ArrayList<String> feedbackData = null;
		
		try {
			Cursor c;
			c = getReadableDatabase().query(TABLE_FEEDBACK_DATA,
					null,
					null,
					null,
					null,
					null,
					null);
			if (c != null) {
				if(c.moveToFirst()) {
					do {
						if (feedbackData == null) {
							feedbackData = new ArrayList<String>();
						}
						feedbackData.add(c.getString(c.getColumnIndex(XML)));				
					} while (c.moveToNext());
				}
				c.close();
			}
		}
		catch (Exception e) {
		}		
		return feedbackData;
	}
	
	// -------------- DM REGISTRATION PARAMETERS TABLE -------------------------------------
	public long insertUpdateDmRegistrationParameter(String key, String value) {
		
		// Delete then insert gives one row per key, since the key is the primary key.
		deleteDmRegistrationParameter (key);
		
		ContentValues values = new ContentValues();
		values.put (KEY, key);
		// A null value is written as SQL NULL, so getDmRegistrationParameter returns null for it,
		// the same as for a key that was never stored.
		if (value == null) {
			values.putNull(VALUE);
		} else {
			values.put(VALUE, value);
		}
		
		return getWritableDatabase().insert (TABLE_DM_REGISTRATION_PARAMETERS, null, values);
	}
	
	public int deleteDmRegistrationParameter(String key) {
		
        return getWritableDatabase().delete(TABLE_DM_REGISTRATION_PARAMETERS, KEY + " = ?", new String[] { String.valueOf(key) });
	}
		  
	 /**
	  * Returns null for a missing key, for a stored NULL, or when the query throws.
	  */
	 public String getDmRegistrationParameter(String key) {
	        Cursor c;
	        String value = null;
	        try {
	            c = getReadableDatabase().query(TABLE_DM_REGISTRATION_PARAMETERS, 
		                null, 
		                KEY+" = ?", 
		                new String[] { String.valueOf(key) }, 
		                null, 
		                null, 
		                null);
	            if (c != null) {
	                while (c.moveToNext()) {
	                	value = c.getString(c.getColumnIndex(VALUE));
	                }
	                c.close();
	            }
        } catch (Exception e) {
        }
        return value;
    }
	 
	 // -------------- DM PUSH PARAMETERS TABLE -------------------------------------
	public long insertUpdateDmPushParameter(String key, String value) {
		
		// Same delete-then-insert replacement as the registration parameters, keyed by the primary
		// key column.
		deleteDmPushParameter (key);
		
		ContentValues values = new ContentValues();
		values.put (KEY, key);
		// ContentValues stores a null String as SQL NULL, so a null value here behaves like the
		// explicit putNull used for registration parameters.
		values.put(VALUE, value);
		
		return getWritableDatabase().insert (TABLE_DM_PUSH_PARAMETERS, null, values);
	}
	
	public int deleteDmPushParameter(String key) {
		
        return getWritableDatabase().delete(TABLE_DM_PUSH_PARAMETERS, KEY + " = ?", new String[] { String.valueOf(key) });
	}
		  
	 /**
	  * Returns null for a missing key, for a stored NULL, or when the query throws; the key is the
	  * primary key, so the loop reads at most one row.
	  */
	 public String getDmPushParameter(String key) {
	        Cursor c;
	        String value = null;
	        try {
	            c = getReadableDatabase().query(TABLE_DM_PUSH_PARAMETERS, 
	        		null, 
	        		KEY+" = ?", 
	        		new String[] { String.valueOf(key) }, 
	        		null, 
	        		null, 
	        		null);
	            if (c != null) {
	                while (c.moveToNext()) {
	                	value = c.getString(c.getColumnIndex(VALUE));
	                }
	                c.close();
	            }
        } catch (Exception e) {
        }
        return value;
    }
}
