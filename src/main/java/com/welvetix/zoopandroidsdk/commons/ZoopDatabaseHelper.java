package com.welvetix.zoopandroidsdk.commons;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvetix.zoopandroidsdk.ZoopSdk;

/**
 * This class abstracts the database creation and handling of the application SQLite database file
 */
public class ZoopDatabaseHelper extends SQLiteOpenHelper {

	/*
	 * ZoopDatabaseHelper class is a singleton and this variable preserves the instance
	 */
	private static ZoopDatabaseHelper instance;
	
	private ZoopDatabaseHelper( Context context ) {
		// Database version 5. Raising it calls onUpgrade, and renaming the file starts from an
		// empty database.
		super( context , "zoopAPIDB_v1.1.db", null , 5 );
	}
	
	/**
	 * Access to the singleton instance from other classes in the the application. 
	 * @return the singleton instance
	 * @throws Exception if a valid instance cannot be returned
	 */ 
	public static ZoopDatabaseHelper getInstance() throws Exception {
	
		// Requires ZoopSdk to hold an application context before first use. Otherwise this throws
		// with code 677319.
		Context applicationContext = ZoopSdk.getAppContext();

		if ( null == instance ) {
			if ( null != applicationContext ) {
				try {
					instance = new ZoopDatabaseHelper( applicationContext );
				} catch ( Exception e ) {
					throw new Exception( "Exception Zoop 677566" );
				}
				
			}
			else {
				throw new Exception( "Exception Zoop 677319" );
			}
			
		}
		
		return instance;
		
	}

	public SQLiteDatabase getWritable() {
		return super.getWritableDatabase();
	}

	/*
	 * Creates the application database scheme required in every install of the Zoop SDK
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// Runs only on a fresh install. Failures are rethrown so the schema creation is rolled
			// back and attempted again on the next open.
			SdkUtils.executeSqlScript(db,  DatabaseDefaults.createScript);
			SdkUtils.executeSqlScript(db,  "");
		} catch ( Exception e ) {
			//Failures while creating the schema abort the creation
			throw new RuntimeException( e );
		}
	}

	/*
	 * Updates an already existing database
	 * 
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The two steps are independent. An install at version 3 gets only the version 3 script,
		// not the version 4 script as well.
		if ( 3 == oldVersion ) {
			//Applies upgrade changes when running a client installation from a previous version
			SdkUtils.executeSqlScript(db, DatabaseDefaults.upgradeScriptFrom3);
		}

		if ( 4 == oldVersion && 5 == newVersion ) {
			//Applies upgrade changes when running a client installation from a previous version
			SdkUtils.executeSqlScript(db, DatabaseDefaults.upgradeScriptFrom4);
		}
	}
	
}
