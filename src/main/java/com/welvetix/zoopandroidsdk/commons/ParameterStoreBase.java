package com.welvetix.zoopandroidsdk.commons;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base class that defines the mechanisms to store
 * integers, strings, flags and other data 
 * used by Zoop.
 * 
 * @see {@link ParameterStore} for a concrete implementation. 
 */
public abstract class ParameterStoreBase {

	/** Keeps the working database for the program */
	SQLiteDatabase database;

	/**
	 *  When different from null, parameters are separated by setId value.
	 */
	protected static String currentSetId;

	/**
	 * Quotes a value as an SQL string literal, doubling embedded quotes.
	 */
	private static String sqlLiteral( String value ) {
		// For example, O'Neil becomes 'O''Neil'. A null value becomes the literal 'null'.
		return "'" + String.valueOf( value ).replace( "'", "''" ) + "'";
	}

	/**
	 * Adds a new parameter entry into the database
	 * 
	 * @param name Unique identifier for the parameter for the client.
	 * @param value Defines the data stored for the parameter in string format.
	 * @param global when true, the entry is stored without a setId
	 */
	private void insertParameter( String name, String value , boolean global ) {
		DatabaseQuery databaseQuery = new DatabaseQuery( this.getDatabase() );
		ContentValues contentValues = new ContentValues();
		
		contentValues.put("name", name);
		contentValues.put("value", value);
		contentValues.put("endUserAccessType", 0);
		
		// Rows are scoped to the current set id unless global is true or no set id is current.
		if ( global != true && null != currentSetId ) {
			contentValues.put("setId", currentSetId );
		} else {
			contentValues.putNull("setId");
		}
		
		databaseQuery.getDatabase().insert(
				"ZoopParameters", 
				null,
				contentValues 
			);
		
	}

	/**
	 * Returns a string contents for the parameter identified by the name field
	 * 
	 * @param name the unique identifier for the value returned
	 * @return null if the name is not found
	 */
	private String queryParameter( String name, boolean global ) {
		String result = null;
		
		try {
			
			database = this.getDatabase();
			DatabaseQuery databaseQuery = new DatabaseQuery( database );
			
			String[] cols = { "value", "setId" };
			// Values are inlined as quoted literals. The quote doubling in sqlLiteral is what
			// keeps them inside the string.
			String selection = "name=" + sqlLiteral( name );
			String order = null;
			
			// Both the set's rows and the global rows match. "setId desc" puts the non-null set
			// row first, because SQLite sorts nulls lowest, so a set value overrides the global
			// one.
			if ( currentSetId != null && global != true ) {
				selection += " and (setId is null or setId = " + sqlLiteral( currentSetId ) + ")";
				order = "setId desc";
			} else if( true == global || null == currentSetId ) {
				selection += " and setId is null ";
			}
	
			result = databaseQuery.queryFirstValue(
					"ZoopParameters", 
					cols, 
					selection, 
					order
				);

		} catch( Exception e ) {
			ZoopLog.logThrowable( 677464, e );
		}
		
		return result;
	}

	/**
	 * Returns the contents for the parameter matched against the name string as a boolean flag.
	 * 0 = false, any other number = true
	 * 
	 * @param name identifier for the parameter of interest.
	 * @param defaultValue the value to default to if the parameter has not been defined.
	 * @return config.parameter.value != 0
	 */
	public boolean getBooleanParameter( String name, boolean defaultValue ) {
		boolean result = false;
		String value = queryParameter( name, false );

		if ( null == value ) { 
			result = defaultValue;
		} else if ( Integer.parseInt( value ) != 0 ) {
			result = true;
		} 
		
		return result;
	}

	public String getGlobalStringById( int keyId ) {
		return queryParameter( Integer.toString( keyId ), true ); 
	}

	public String getGlobalStringByName( String name ) {
		return queryParameter( name , true ); 
	}

	/**
	 * Returns a parameter as an int value.
	 * @param keyId the numeric identifier of the parameter to lookup in the database.
	 * @return the parsed string value
	 */
	public int getIntById( int keyId ) {
		// Throws NumberFormatException when the key is missing, because the query then returns
		// null.
		return Integer.valueOf( Integer.parseInt( queryParameter( Integer.toString( keyId ) , false ) ) );
	}

	/**
	 * Returns a parameter as an int value.
	 * @param keyId the numeric identifier of the parameter to lookup in the database.
	 * @param defaultValue the default value to use if the keyId is not matched with any parameter in the database
	 * @return the parsed string value, or the default value if the key was not found in the parameter table.
	 */
	public int getIntByIdOrDefault( int keyId, int defaultValue) {
		final String s = queryParameter( Integer.toString( keyId ) , false );
		if ( null == s ) {
			return defaultValue;
		} else {
			return Integer.valueOf( Integer.parseInt( s ) );
		}
	}

	/**
	 * Returns the content of a parameter as an int value. If the name is not
	 * matched, the default value is returned.
	 * 
	 * @param name the identifier of the parameter to lookup in the database.
	 * @param defaultValue a value to use by default if the key is not matched.
	 * @return the parsed string value
	 */
	public int getIntOrDefault( String name, int defaultValue ) {
		final int result;
		final String s = 
			this.queryParameter( name , false );

		if ( null == s ) {
			result = defaultValue;
		} else {
			result = Integer.valueOf(  Integer.parseInt( s ) );
		}
		
		return result;
	}

	/**
	 * Returns the content of a parameter as a long value. If the name is not
	 * matched, the default value is returned.
	 * 
	 * @param name the identifier of the parameter to lookup in the database.
	 * @param defaultValue a value to use by default if the key is not matched.
	 * @return the parsed string value
	 */
	public long getLongOrDefault( String name, long defaultValue ) {
		final Long result;
		final String s = 
			this.queryParameter( name , false );

		if ( null == s ) {
			result = defaultValue;
		} else {
			// Unboxed on return. A non-numeric value throws NumberFormatException.
			result = Long.parseLong ( s );
		}
		
		return result;
	}

	/**
	 * Returns an array with all parameter names containing the namePart string. 
	 * 
	 * Global parameters are listed when global is true or no setId is current;
	 * otherwise only the parameters of the current setId are listed.
	 * 
	 * @param namePart
	 * @param global 
	 * @return
	 */
	public String[] listParameterNames( String namePart, boolean global ) {
		
		String[] parameterNames = null;

		try {

			database = this.getDatabase();
			DatabaseQuery databaseQuery = new DatabaseQuery( database );

			String[] cols = { "name" }; 
			// '%' and '_' inside namePart act as LIKE wildcards.
			String selection = "name like " + sqlLiteral( "%" + namePart + "%" );
			
			// With a set id current, global rows are excluded, unlike in queryParameter.
			if( currentSetId == null || global == true ) {
				selection += " and setId is null";
			} else {
				selection += " and setId = " + sqlLiteral( currentSetId );
			}
			
			Cursor cursor = databaseQuery.getDatabase().query(
					"ZoopParameters", 
					cols, 
					selection, 
					null, 
					null, 
					null,     
					"setId desc, name"
				); 
			
			parameterNames = new String[ cursor.getCount() ];

			cursor.moveToFirst();
			for( int j = 0; j < cursor.getCount(); j++ ) {
				parameterNames[j] = cursor.getString( 0 );
				cursor.moveToNext();
			}

			cursor.close();

		} catch( Exception e ) {
			ZoopLog.logThrowable( 677127, e );
		}

		// Null if the query failed, and an empty array when nothing matches.
		return parameterNames;
	}

	/**
	 * Returns a parameter as a string value.
	 * @param keyId the numeric identifier of the parameter to lookup in the database.
	 * @return the string value, or null if the key was not found in the parameter table.
	 */
	public String getStringById( int keyId ) {
		return queryParameter( Integer.toString( keyId ), false ); 
	}

	/** Returns a parameter as a string value.
	 * @param name the name or unique identifier of the parameter to lookup in the database.
	 * @return the string value, or null if the key was not found in the parameter table.
	 */
	public String getString( String name ) {
		return queryParameter( name , false );
	}

	/**
	 * Writes a flag to the parameter stored as a boolean value
	 * 
	 * Database: Inserts a row, if not present, or 
	 * overwrites the previous value with the one supplied, stored as "1" or "0".
	 * @param aName
	 * @param aNewValue
	 */
	public void setBoolean( String aName, boolean aNewValue	) {
		if ( true == aNewValue ) {
			// Stored as "1"/"0", which getBooleanParameter reads back through parseInt.
			updateParameter( aName, "1", "CURRENT_TIMESTAMP", false, false );
		} else {
			updateParameter( aName, "0", "CURRENT_TIMESTAMP", false, false );
		}
	}

	public void setString( String parameterName, String newValue ) {
		// Strings are always written as global rows, without a set id.
		updateParameter( parameterName, newValue, "CURRENT_TIMESTAMP" , true, false );
	}

	public void setLong( String aName, long aNewValue ) {
		updateParameter( aName, String.valueOf( aNewValue ), "CURRENT_TIMESTAMP" , false, false );
	}

	/*
	 * Updates the parameter value, inserting it when no row exists.
	 * When onlyIfNewer is true, an existing row is only updated if vDate is
	 * greater than its stored vdate.
	 */
	public void updateParameter( 
			String aName, 
			String aNewValue, 
			String vDate, 
			boolean global,
			boolean onlyIfNewer
			) {
		
		DatabaseQuery queryDatabase = new DatabaseQuery( this.getDatabase());

		if ( null == currentSetId || global == true ) {
			ContentValues v = new ContentValues();
			v.put("value",aNewValue);
			v.put("vdate",vDate);
													
			String where = "name=" + sqlLiteral( aName ) + " and setId is null";
			
			if ( onlyIfNewer ) {
				where += " and (vdate is null or " + sqlLiteral( vDate ) + " > vdate)";
			} 

			int result = 
				queryDatabase.getDatabase().update(
					"ZoopParameters", 
					v, 
					where,
					null
				);

			// Zero updated rows also happens when the existing row is not older. In that case the
			// update is skipped and no row is inserted.
			if ( 0 == result && ( !onlyIfNewer || 0 == DatabaseUtils.queryNumEntries( queryDatabase.getDatabase(), "ZoopParameters", "name=? and setId is null", new String[] { aName } ) ) ) {
				this.insertParameter( aName, aNewValue, true );
			}
		} else {
			ContentValues v = new ContentValues();
			v.put("value",aNewValue);
			v.put("vdate",vDate);
			
			String where = "name=" + sqlLiteral( aName ) + " and setId=" + sqlLiteral( currentSetId );
			
			if ( onlyIfNewer ) {
				where += " and (vdate is null or " + sqlLiteral( vDate ) + " > vdate)";
			} 
			
			int result = 
				queryDatabase.getDatabase().update(
						"ZoopParameters", 
						v, 
						where,
						null
					);

			if ( 0 == result && ( !onlyIfNewer || 0 == DatabaseUtils.queryNumEntries( queryDatabase.getDatabase(), "ZoopParameters", "name=? and setId=?", new String[] { aName, currentSetId } ) ) ) {
				this.insertParameter( aName, aNewValue, false );
			}
		}
	}

	/**
	 * The database instance that supports all the read and write operations in the class
	 */
	abstract public SQLiteDatabase getDatabase();
	
}
