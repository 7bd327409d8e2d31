package com.welvetix.zoopandroidsdk.commons;

import org.json.JSONObject;

/**
 * Extends the Exception class with a JSON response object returned by the remote
 * server.
 */
public class ZoopSessionHTTPJSONResponseException extends Exception {

	/** Contains a copy of the JSON response object associated with the exception */
	private JSONObject responseJson;
	
	/** Contains the HTTP status code associated with the exception */ 
	private int httpStatusCode;

	/**
	 * Generates a text representation of the exception together with its JSON contents
	 */
	@Override
	public String toString() {
		
		try {
			
			// Assembles the message, status code and, when present, the JSON response indented by
			// 5 spaces.
			StringBuffer sb = new StringBuffer();
			
			sb.append( "Error on ZoopSessionHTTPJSONResponseException");
			sb.append( "\nUser message: " + getMessage() );
			sb.append( "\nHTTP status code: " + httpStatusCode );
			if ( null != responseJson ) {
				// There is no newline before this label, so it follows the status code on the same
				// line.
				sb.append( "JSON Response: \n" + responseJson.toString(5) );
			}
			return sb.toString();
			
		} catch ( Exception e) {
			ZoopLog.logThrowable( 677334 , e );
			// Returns null instead of a text when building the description fails, so callers
			// printing it must allow for null.
			return null;
		}
		
	}
	
}
