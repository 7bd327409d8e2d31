package com.welvetix.zoopandroidsdk.commons;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Simple abstraction for the most used queries in the SQLite database created and 
 * referred by this Api.
 */
public class DatabaseQuery {

	/** Database handle used across different requests */
	SQLiteDatabase database;

	public DatabaseQuery( SQLiteDatabase database ) {
		this.database = database;
	}
	
	public SQLiteDatabase getDatabase() {
		return database;
	}
	/**
	 * Returns the first matching value in the first column defined as target for the query.
	 * If multiple rows satisfy the query expression, the one listed first according to
	 * the defined order is applied.
	 *     
	 * @param tableName identifies the table from where data is being retrieved
	 * @param targetColumn the columns to query; the first one is returned
	 * @param filterClause the where clause, without the WHERE keyword
	 * @param orderClause 
	 * @return the value, or null when no row matches
	 */
	public String queryFirstValue( String tableName, String[] targetColumn, String filterClause, String orderClause ) {
		String result = null;
		Cursor c = database.query( tableName, targetColumn , filterClause, null,  null,  null, orderClause);
		
		// On an empty cursor moveToFirst just returns false, and the count check then leaves the
		// result null.
		c.moveToFirst();
		if ( c.getCount() > 0 ) {
			result = c.getString( 0 );
		}
		c.close();
		
		return result;
	}

	
}
