package com.welvetix.zoopandroidsdk.commons;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Iterator;

public class SdkUtils {

	private static JSONObject buildBluetoothJson(
		String description, 
		String address, 
		String detectedMoment
	) throws JSONException {
			
		String uri = "btspp://" + address;
		
		JSONObject json = new JSONObject();
		json.put(
			"name",
			description
		);
		json.put(
			"uri",
			uri
		);
		json.put(
			"communication", 
			"Bluetooth" 
		);
		json.put(
			"persistent", 
			true 
		);
		json.put(
			"dateTimeDetected",
			detectedMoment
		);
		json.put(
				"manufacturer",
				"PAX"
		);
		return json;
	}
	
	private static JSONObject buildBluetoothJsonWithType(
			String description, 
			String address, 
			String detectedMoment,
			int typeTerminal
		) throws JSONException {

			String uri = "btspp://" + address;
			
			JSONObject json = new JSONObject();
			json.put(
				"name",
				description
			);
			json.put(
				"uri",
				uri
			);
			json.put(
				"communication", 
				"Bluetooth" 
			);
			json.put(
				"persistent", 
				true 
			);
			json.put(
				"dateTimeDetected",
				detectedMoment
			);
			json.put(
					"typeTerminal",
					typeTerminal
			);
			json.put(
					"manufacturer",
					"PAX"
			);
			return json;
		}
	
	/**
	 * Executes an SQL script containing SQL DDL commands
	 * 
	 * @param database
	 * @param sqlScript
	 */
	public static void executeSqlScript( SQLiteDatabase database, String sqlScript ) {

		//Split the single script file into SQL statements
		String statement;
		int start = 0;
		int beginIndex;
		int semicolonIndex;

		do {
			// A statement that starts a BEGIN block contains inner ';' characters, so it has to
			// end after its END and not at the first ';'.
			beginIndex = sqlScript.indexOf( "BEGIN" , start );
			semicolonIndex = sqlScript.indexOf( ";" , start );

			// Both searches start from the same offset. The loop ends when no ';' remains, so
			// trailing text with no ';' is never run.
			if ( -1 != semicolonIndex ) {
				int end;
				// The -1 check is needed because a BEGIN with no ';' left would otherwise reach
				// indexOf returning -1 and substring would throw.
				if ( beginIndex < semicolonIndex && -1 != beginIndex ) {
					//A BEGIN ... END block runs up to the first ';' after its END
					end = sqlScript.indexOf( ";" , sqlScript.indexOf( "END" , start ) );
				} else {
					end = sqlScript.indexOf( ";" , start );
				}

				statement = sqlScript.substring( start, end );
				try {
					// A failing statement is only logged, and the rest of the script still runs.
					database.execSQL( statement );
				} catch (Exception e) {
					Log.w( "executeSQLScriptFromStr" , "EXCEPTION SQL" , e );
				} 

				// Skips past the ';' so that the next search does not find it again.
				start = end + 1;
			}

		} while ( -1 != semicolonIndex );

	}

	/**
	 * Centers the text inside the given width. When the text has a newline,
	 * the parts before and after the first newline are centered separately
	 * and joined.
	 * 
	 * @param limit
	 * @param original
	 * @return
	 */
	public static String centerText( int limit, String original ) {

		// Only the first newline splits the text. Any later newlines stay inside the second part,
		// and no newline is put back between the two centered parts.
		int i = original.indexOf( '\n' );
		if ( -1 != i ) {
			String firstLine = original.substring( 0, i );
			String secondLine = original.substring( i + 1 ); 
			firstLine = centerLine( limit, firstLine );
			secondLine = centerLine( limit, secondLine );
			return firstLine + secondLine;
		} else {
			return centerLine( limit, original );
		}

	}
	
	/**
	 * Positions the line of text in the middle of a 
	 * printer line with padding blanks.
	 * 
	 * @param limit
	 * @param original
	 * @return
	 */
	public static String centerLine( int limit, String original ) {
		String result;
		// For example, limit 10 and a 5 character text give free = 5, so 2 blanks go to the left
		// and 3 to the right.
		int free = limit - original.length();
		// A negative free value gives a remainder of -1 or 0, so an over-long text is returned
		// unpadded.
		if ( 1 == (free % 2) ) {
			int slack = ( free - 1 ) / 2;
			result = 
				SdkUtils.padRight( 
					SdkUtils.padLeft( 
				    		original, 
				    		' ' , 
				    		slack
					) , 
					' ', 
					slack + 1
				);
		} else {
			result = padRight( padLeft( original, ' ' , free / 2 ), ' ', free / 2 );
		}
		return result;
	}
	
	/**
	 * Strips everything up to and including the first "//" of a connection
	 * URL string.
	 * 
	 * @return
	 */
	public static String stripUntilDoubleSlash( String connectionString ) {

		int x = connectionString.indexOf( "//" );
		if ( -1 != x ) {
			connectionString = connectionString.substring( x + 2 );
		} 

		return connectionString;
	 	
	}

	/*
	 * @param description
	 *      Device name
	 * @param address
	 *      Bluetooth address of the device
	 * @param detectedMoment
	 *      At what time is the device definition being serialized
	 * @return
	 *      JSON data that describes the bluetooth device for the Zoop server
	 * @throws JSONException 
	 */
	public static JSONObject bluetoothDeviceJson( 
			String description, 
			String address, 
			String detectedMoment
		) throws JSONException {
				
		return buildBluetoothJson(description, address, detectedMoment);
	}
	
	/*
	 * @param description
	 *      Device name
	 * @param address
	 *      Bluetooth address of the device
	 * @param detectedMoment
	 *      At what time is the device definition being serialized
	 * @param typeTerminal
	 * 		Option of type
	 * @return
	 *      JSON data that describes the bluetooth device for the Zoop server
	 */
	public static JSONObject bluetoothDeviceJsonWithType( 
			String description, 
			String address, 
			String detectedMoment, 
			int typeTerminal
		) throws JSONException {
				
		return buildBluetoothJsonWithType(description, address, detectedMoment, typeTerminal);
	}

	/*
	 * @param detectedMoment
	 *      At what time is the device definition being serialized
	 * @return
	 *      JSON data that describes the USB device for the Zoop server
	 * @throws JSONException 
	 */
	public static JSONObject usbDeviceJson( 
		String manufacturer, 
		String serialNo, 
		int vendorId,
		int productId, 
		String detectedMoment
	) throws JSONException {
		JSONObject json = new JSONObject();

		json.put(
			"name",
			manufacturer + " " + serialNo
		);
		json.put(
			"uri",
			"zusb://" + vendorId + ":" + productId
		);
		json.put(
			"communication", 
			"USB" 
		);
		json.put(
			"persistent", 
			false 
		);
		json.put(
			"dateTimeDetected",
			detectedMoment
		);
		json.put(
			"manufacturer",
			manufacturer 
		);
		
		
		return json;
	}
	

	public static String padLeft( String source, char padChar, int padCount ) {
		String result = "";
		for ( int j = 0; j < padCount; j++ ) {
			result += padChar; 
		}
		return result + source;
	}

	public static String padRight( String source, char padChar, int padCount ) {
		String result = source;
		for ( int j = 0; j < padCount; j++ ) {
			result += padChar; 
		}
		return result;
	}

	public static boolean containsInt( String source, char delim , int value ) {
		// The delim argument is ignored. This is a plain substring test, so for example value 1
		// also matches "12".
		int j = source.indexOf( Integer.toString( value ) );
		return j > -1;
	} 

	/**
	 * Transforms a bluetooth device into
	 * a JSON descriptor
	 * 
	 * @param device
	 * @return
	 * @throws JSONException
	 */
	public static JSONObject 
	bluetoothDeviceToJson( 
		BluetoothDevice device, 
		String dateTimeDetected, 
		int typeTerminal
	) throws JSONException {
		return bluetoothDeviceJsonWithType( device.getName(), device.getAddress(), dateTimeDetected, typeTerminal );
	}

	/**
	 * Returns the terminal name of the first "ZTM:<name>" parameter whose
	 * stored pattern matches the device identification.
	 * 
	 * @param deviceIdentification
	 * @return the name, or null when no pattern matches
	 */
	public static String findTerminalName( String deviceIdentification ) {

		String name = null;
		// Each "ZTM:" parameter value is used as a regular expression for the whole
		// identification, and the name is the part after the first ':'.
		ParameterStoreBase paras = ParameterStore.getInstance();

		// This can return null when listing fails, and the loop would then throw.
		String[] names = paras.listParameterNames("ZTM:" , true );

		for ( int i = 0; i  < names.length; i++ ) {
			String s = paras.getString( names[i] );
			if ( deviceIdentification.matches(s) ) {
				name = names[i].substring( names[i].indexOf( ':' ) + 1 );
				break;
			}
		}

		return name;

	}

	public static UsbDevice findUsbDevice(
			Context context,
			UsbManager manager,
			JSONObject source
	) {

		UsbDevice wanted = null;
		try {

			String uri = source.getString( "uri" );
			int i = uri.indexOf( ":" , 8 );
			int vendorID = Integer.parseInt( uri.substring( 7, i ) );
			int j = uri.indexOf( '/' , i + 1 );
			int productID = Integer.parseInt( uri.substring( i + 1 , -1 == j ? uri.length() : j )  );

			Collection<UsbDevice> devices = manager.getDeviceList().values();
			Iterator<UsbDevice> di = devices.iterator();

			while ( null == wanted && di.hasNext() ) {
				UsbDevice candidate = di.next();
				if ( vendorID ==  candidate.getVendorId() && productID ==  candidate.getProductId() ) {
					wanted = candidate;
				}
			}

		} catch (Exception e) {
			ZoopLog.logThrowable( 677598 , e );
		}

		return wanted;
	}

}
