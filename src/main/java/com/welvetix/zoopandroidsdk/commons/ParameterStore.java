package com.welvetix.zoopandroidsdk.commons;

import android.database.sqlite.SQLiteDatabase;

import com.welvetix.zoopandroidsdk.api.ApiVersion;

/**
 * Persists all the configuration parameters required to activate the different functions of the Zoop API.  
 * 
 * @see {@link ParameterStoreBase} for details on how to use this class. 
 */
public class ParameterStore extends ParameterStoreBase {
	
	/**
	 * Lazily created singleton. There is no synchronization, so concurrent first calls may create
	 * separate instances.
	 */
	private static ParameterStore instance;
	
	public static ParameterStore getInstance() {
		if ( null == instance ) {
			instance = new ParameterStore();
		}
		return instance;
	}
	@Override
	public SQLiteDatabase getDatabase() {
		SQLiteDatabase db = null;
		try {
			db = ZoopDatabaseHelper.getInstance().getWritable();
		} catch (Exception e) {
			ZoopLog.logThrowable( 677320 , e );
		}
		return db;
	}

	/**
	 * Tells whether the flag with the given name has not been set yet for the
	 * current Api version, and sets it.
	 * 
	 * @param aName
	 * @return true the first time the flag is seen for this Api version
	 */
	public boolean insertIfMissing( String aName ) {
		
		final boolean newlyAdded ;
		
		// The flag is stored per Api version. For example, "newVersionAPIParameters" becomes
		// "newVersionAPIParameters73".
		aName = aName + ApiVersion.getVersion();
		
		// A flag that was never stored reads as false, so the first call sets it and returns true.
		final boolean applied = this.getBooleanParameter( aName, false );

		if ( ! applied ) {
			newlyAdded = true;
			this.setBoolean( aName, true );
		} else {
			newlyAdded = false;
		}
		
		return newlyAdded;
		
	}
	
	

	/**
	 * Bootstraps the parameter store for the given key id, loading the
	 * default parameters once per Api version.   
	 * 
	 * @param keyId
	 */
	public void initialize( String keyId ) {
		
		//The key id is used as the set id, so parameters are kept apart per key
		currentSetId = keyId;

		// The default rows are loaded only on the first initialize for each Api version and set
		// id.
		if ( true == this.insertIfMissing( "newVersionAPIParameters") ) {
				
			ZoopLog.recordTiming( 677325 );

			try {
				// Each row holds a name, a value and a date. The rows are stored under the current
				// set id, and an existing row is updated only when the row's date is greater than
				// its stored vdate.
				for( int j = 0;  j < DatabaseDefaults.parameterRows.length; j++ ) {

					//Existing values are only overwritten by newer dated ones
					this.updateParameter(
						DatabaseDefaults.parameterRows[j][0],
						DatabaseDefaults.parameterRows[j][1],
						DatabaseDefaults.parameterRows[j][2],
						false,
						true
					);

				}
			} catch (Exception e) {
				// A failure stops the loading of the remaining rows, but the version flag stays
				// set.
				ZoopLog.recordException( 677272 , e );
			}
		} else {
			ZoopLog.recordTiming( 677326 );
		}
	}

}
