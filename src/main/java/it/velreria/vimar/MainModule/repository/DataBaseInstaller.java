package it.velreria.vimar.MainModule.repository;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import it.velreria.vimar.MainModule.MainApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper over the same file name as Repository.REPOSITORY_NAME, used to replace that file with a
 * copy shipped in the assets. It has no schema of its own, so onCreate and onUpgrade are left
 * empty.
 */
public class DataBaseInstaller extends SQLiteOpenHelper {
    private static String TAG = DataBaseInstaller.class.getSimpleName();
    //The Android's default system path of your application database.
    private static String DB_PATH = "/data/data/it.velreria.vimar.MainModule/databases/";
    private static String DB_NAME = "dm_main.sqlite";
    private SQLiteDatabase myDataBase;
    private final Context myContext;
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public DataBaseInstaller(Context context) {

        super(context, DB_NAME, null, 1);
        this.myContext = context;
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }


    /**
     * Overwrites the application database with the one bundled in the assets
     * and recreates the application repository.
     * */
    public void createDataBase() throws IOException{
        Log.e(TAG,"copy db");
        // The shared repository is closed before its file is overwritten. A new Repository is
        // built afterwards so that later calls open the copied file.
        MainApplication.repository.close();
        try {
            copyDataBase(myContext,DB_PATH+DB_NAME,DB_NAME);
        } catch (IOException e) {
            // A failed copy surfaces as an Error, not an IOException. The repository then stays
            // closed and is not rebuilt.
            throw new Error("Error copying database");

        }
        MainApplication.repository= new Repository(MainApplication.getInstance());
    }
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(){
        SQLiteDatabase checkDB = null;
        try{
            checkDB = SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
        }catch(SQLiteException e){
            e.printStackTrace();
            //database does't exist yet.
        }
        if(checkDB != null){
            checkDB.close();
        }
        return checkDB != null ? true : false;
    }

    /**
     * Copies the database from the local assets-folder to the given file.
     * If no asset has exactly the given name, all the assets whose name starts with it
     * are appended one after the other to the output file.
     * This is done by transferring bytestream.
     * */
    public static void copyDataBase(Context ctx,String outFileName,String dbNameToInstall) throws IOException{
        //Open your local db as the input stream
        Log.i("DB ", dbNameToInstall);

        boolean singleFile = false;
        AssetManager assets = ctx.getAssets();

        String[] filelist = assets.list("");

        // An asset with exactly the requested name takes precedence over any split parts sharing
        // that prefix.
        for (int i = 0; i < filelist.length; i++) {
            if (filelist[i].equals(dbNameToInstall))
                singleFile = true;

        }



        // The output file is created or truncated before anything is read. If no asset matches, it
        // ends up empty.
        OutputStream myOutput = new FileOutputStream(outFileName);
        if (singleFile) {
            InputStream myInput = ctx.getAssets().open(dbNameToInstall);
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = myInput.read(buffer))>0){
                myOutput.write(buffer, 0, length);
            }

            //Close the streams
            myInput.close();

        }
        else{
            // Parts are appended in the order assets.list returns them, so reassembling the file
            // depends on that order.
            for (int i = 0; i < filelist.length; i++) {
           	 Log.i(String.valueOf(i)+") ",filelist[i]);
                if (filelist[i].startsWith(dbNameToInstall)) {
                    InputStream fis = assets.open(filelist[i], 2);
                    try {
                        byte[] readData = new byte[1024];
                        // read to end of stream
                        for (int res = fis.read(readData); res != -1; res = fis.read(readData))
                            myOutput.write(readData, 0, res);

                        fis.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }

        	  	
            }
        }

      
        myOutput.flush();
        myOutput.close();

    }

 
    /**
     * Opens the installed file read-only and keeps the handle so close() can release it.
     */
    public void openDataBase() throws SQLException{
        //Open the database
        String myPath = DB_PATH + DB_NAME;
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

    }

    @Override
    public synchronized void close() {
        if(myDataBase != null)
            myDataBase.close();

        super.close();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }



}
