package com.zallatix.android.provider;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A helper class to manage database creation and version management. 
 * Copies SQLite database from Assets to device db location
 *
 */
public class AssetOpenHelper {

	private static final String TAG = "AssetOpenHelper";

	// The Android's default system path of the application database.
	private static final String ACTIVE_DB_PATH = "/data/data/com.zallatix.android/databases/zallatix_android.db";
	 
	// Database file in Assets
	private static final String DB_NAME = "zallatix_android.db";

	private final int mNewVersion;
	private Context mContext;
	
	private SQLiteDatabase mDb;
	private File mDbFile;

	private boolean mIsInitializing = false;
	private CursorFactory mFactory;

	/**
	 * Create a helper object to create, open, and/or manage a database.
	 * The database is not actually created or opened until one of
	 * {@link #checkForUpgrade} or {@link #getDatabase} is called.
	 *
	 * @param context to use to open or create the database
	 * @param factory to use for creating cursor objects, or null for the default
	 * @param version number of the database (starting at 1); if the database version differs,
	 *     {@link #upgradeDatabase} will be used to replace the database
	 */
	public AssetOpenHelper(Context context, CursorFactory factory, int version) {
		// Versions below 1 are rejected because 1 is the lowest valid database version.
		if (version < 1)
			throw new IllegalArgumentException("Version must be >= 1, was " + version);
		this.mFactory = factory;
		this.mNewVersion = version;
		this.mContext = context;
	}



	/**
	 * Opens the writable database by name and compares its stored version with mNewVersion. On a
	 * mismatch the file is replaced from the assets and then stamped with the new version, so a
	 * later call with the same version does nothing.
	 */
	public void checkForUpgrade() {		
		// mIsInitializing blocks re-entry while the file is being checked or replaced.
		if (mIsInitializing) throw new IllegalStateException("checkForUpgrade called recursively");

		SQLiteDatabase db = null;
		boolean success = false;

		try {
			mIsInitializing = true;
			db = mContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, mFactory);
			
			int version = db.getVersion();
			if (version != mNewVersion) {
				Log.i(TAG, "Updating db from version '" + version +"' to version '"+mNewVersion+"'");
				try {
					//need to close db for copy
					db.close();
					// The handle is closed before the copy so the file can be replaced. A new
					// handle is opened afterwards because the version must be written into the
					// copied file, not the old one.
					upgradeDatabase(db, version, mNewVersion);
					//need to reopen db to wrapup update
					db = mContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, mFactory);
					// Begin a transaction
					db.beginTransaction();
					// Set the database version
					db.setVersion(mNewVersion);
					// Flag the transaction as successful
					db.setTransactionSuccessful();
				}
				finally {
					// End the transaction
					if (db.isOpen() && db.inTransaction()) db.endTransaction();
				}
			} else {
				Log.i(TAG, "Database already at version '"+mNewVersion+"'");
			}
			

			success = true;
		} finally {
			mIsInitializing = false;
			if (success) {
				if (mDb != null) {
					if (mDb.inTransaction()) mDb.endTransaction();
					try { mDb.close(); } catch (Exception e) { }
				}
				mDb = db;
			} else {
				if (mDb != null && mDb.inTransaction()) mDb.endTransaction();
				if (db != null) db.close();
			}
		}
	}

	/**
	 * Replaces the database file with a fresh copy from the assets
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	public void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		String newDbPath = mContext.getDatabasePath(DB_NAME).getPath();
		File oldDb = new File(newDbPath);
		// The existing file is removed first, so all data in the old database is lost. delete()
		// only returns false when there is nothing to remove.
		oldDb.delete();
		
		File newdb = new File(newDbPath);
		if (newdb.exists()) {
			Log.i(TAG,"Database already exists");
		}
		else {
			//copyDatabase from assets
			try {
				copyDatabase();
			} catch (IOException e) {
				Log.e(TAG, "error copying database", e);
				// A failed copy is turned into an unchecked Error, so callers cannot continue with
				// a partly written file.
				throw new Error("Error copying database");
			}
		}

	}


	/**
	 * Whether db exists
	 * @return
	 */
	private boolean dbExists() {
		boolean isNewDb = false;
		String newDbPath = mContext.getDatabasePath(DB_NAME).getPath();
		File newdb = new File(newDbPath);
		// Files of 10*1024 = 10240 bytes or less count as absent, so an empty or stub database
		// file is not mistaken for the copied one.
		if (newdb.exists() && newdb.length() > 10*1024) {
			Log.i(TAG, "db exists");
			isNewDb = true;
		}
		else {
			Log.i(TAG, "db does not exists");
		}
		return isNewDb;
	}
	
	/**
	 * Copies database from assets to file 
	 */
	private void copyDatabase() throws IOException{  
		Log.i(TAG,"Copying database");
		AssetManager am = mContext.getAssets();       

		String active_db_path = mContext.getDatabasePath(DB_NAME).getPath();

		//create new db file
		File newActiveDb = new File(active_db_path); 

		//Open empty db file as the output stream
		OutputStream output= new FileOutputStream(active_db_path);
		newActiveDb.createNewFile();

		int BUFFER_SIZE = 1024;  
		byte[] buffer = new byte[BUFFER_SIZE];  
		int iLength = 0;    
		String[] cList = am.list("");
		// binarySearch needs a sorted array, so the asset listing is sorted first.
		Arrays.sort(cList);
		// Asset parts are named zallatix_android.db.1, zallatix_android.db.2 and are appended in
		// that order into one file. The loop stops at the first missing part, and only indexes 1
		// and 2 are tried.
		for(int i=1;i<3;i++) {
			String dbNamePart = String.format(DB_NAME+".%d", i);
			//test if db part exists
			int index = Arrays.binarySearch(cList, dbNamePart);

			//if not break
			if (index<0) {
				break;
			}

			//else copy db part
			InputStream is = am.open(dbNamePart);
			while ((iLength = is.read(buffer)) != -1) { 
				output.write(buffer, 0, iLength);  
			}              
			//Close the streams  
			is.close();  
		}

		output.close();  
	} 

	/**
	 * Open the database in read-only mode.
	 *
	 * <p>Once opened successfully, the database is cached, so you can
	 * call this method every time you need to read from the database.
	 * (Make sure to call {@link #close} when you no longer need the database.)</p>
	 *
	 * @throws SQLiteException if the database version does not match the expected version
	 * @return a read-only database object valid until {@link #close} is called
	 */
	public SQLiteDatabase getDatabase() {
		// An open cached handle is returned as is, so repeated calls are cheap until close().
		if (mDb != null && mDb.isOpen()) return mDb;  // The database is already open for business

		if (mIsInitializing) {
			throw new IllegalStateException("getDatabase called recursively");
		}

		SQLiteDatabase db = null;
		try {
			mIsInitializing = true;
			String active_db_path = mContext.getDatabasePath(DB_NAME).getPath();
			// The file is opened read-only, so its version must already equal mNewVersion.
			// checkForUpgrade has to run before this.
			db = SQLiteDatabase.openDatabase(active_db_path, mFactory,
					SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (db.getVersion() != mNewVersion) {
				throw new SQLiteException("Can't upgrade read-only database from version " +
						db.getVersion() + " to " + mNewVersion + ": " + active_db_path);
			}
			Log.w(TAG, "Opened "+DB_NAME+" in read-only mode");
			mDb = db;
			return db;
		} finally {
			mIsInitializing = false;
			// A handle that failed the version check is closed here. One that succeeded is kept in
			// mDb instead.
			if (db != null && db != mDb) db.close();
		}
	}


	/**
	 * Close any open database object.
	 */
	public synchronized void close() {
		// Closing is refused while an open or upgrade is in progress.
		if (mIsInitializing) throw new IllegalStateException("Closed during initialization");
		if (mDb != null && mDb.isOpen()) {
			mDb.close();
			mDb = null;
		}
	}

}
