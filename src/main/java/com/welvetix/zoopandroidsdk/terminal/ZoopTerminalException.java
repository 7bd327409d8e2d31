/*
 * Runtime exception carrying an API error code and an error code, whose first two constructors
 * look up a display text in the shared ParameterStore and split it into title, body and bottom
 * parts on '#' and '|'. Failures while splitting are caught and logged through ZoopLog instead of
 * propagating. The four-argument constructor takes its message as given and does no lookup.
 */
package com.welvetix.zoopandroidsdk.terminal;

import com.welvetix.zoopandroidsdk.commons.ParameterStore;
import com.welvetix.zoopandroidsdk.commons.ParameterStoreBase;
import com.welvetix.zoopandroidsdk.commons.SdkUtils;
import com.welvetix.zoopandroidsdk.commons.ZoopLog;

public class ZoopTerminalException extends RuntimeException
{
	// **********************
	// Public Static Constants 
	// **********************
	public static final long serialVersionUID = 1l;
	
	// **********************
	// Private Members 
	// **********************
	private int apiErrorCode;
	private int errorCode;
	
	// **********************
	// Public Methods 
	// **********************
	public ZoopTerminalException( int uniqueId, int piZoopAPIError, int piErrorCode )
	{	
		// The unique id becomes the exception message, so 42 gives a getMessage of "42".
		super( Integer.toString( uniqueId ) );
		
		this.apiErrorCode = piZoopAPIError;
		this.errorCode = piErrorCode;
		
		DisplayAction lDisplayMsgType = DisplayAction.ERROR;
		
		loadMessage();
	}
	
	public void loadMessage()
	{
		String lsMsg = null;
		
		ParameterStoreBase lParameterStore = ParameterStore.getInstance();
		
		// message ids are offsets from the error codes
		lsMsg = lParameterStore.getStringById( errorCode + 1054 );
		// Falls back from the error-code id to the API-error id, then to a generic keyed string.
		if ( lsMsg == null )
		{
			lsMsg = lParameterStore.getStringById( apiErrorCode + 878457 );
			if ( lsMsg == null )
			{
				lsMsg = lParameterStore.getString( "878224677810" ); // generic fallback message
			}
		}
		
		try
		{			
			// Expects text like "Title#Body|Foot", giving title "Title" centred to width 16, body
			// "Body" and bottom "Foot". Without '#' or '|', indexOf returns -1 and substring
			// throws, which the catch logs.
			String lsMsgTitle = SdkUtils.centerText( 16, lsMsg.substring( 0, lsMsg.indexOf( "#" ) ) );
			String lsMsgBody = lsMsg.substring( lsMsg.indexOf( "#" ) + 1, lsMsg.indexOf( "|" ) );
			String lsMsgBottom = lsMsg.substring( lsMsg.indexOf( "|" ) + 1 );
		}
		catch ( Exception ex )
		{
			ZoopLog.logThrowable( 677568, ex );
		}	   
	   
	}

	/**
	 * No super argument is passed, so the message stays null and errorCode stays 0.
	 */
	public ZoopTerminalException( int uniqueId, int piZoopAPIError )
	{	
		this.apiErrorCode = piZoopAPIError;
		
		String lsMsg = null;
		
		try 
		{		    
		    ParameterStoreBase lParameterStore = ParameterStore.getInstance();
	
		    lsMsg = lParameterStore.getStringById( 878457 + piZoopAPIError );
			String lsMsgTitle = SdkUtils.centerText( 16, lsMsg.substring( 0, lsMsg.indexOf( "#" ) ) );
		} 
		catch ( Exception ex ) 
		{
			ZoopLog.logThrowable( 677569, ex );
			ZoopLog.logEventWithMessage( 677570, "pUniqueId=" + uniqueId + ", piZoopAPIError=" + piZoopAPIError );
		}
		
		// If the lookup above threw, lsMsg is still null, so this block and the next throw
		// NullPointerException, each caught and logged.
		try 
		{
			String lsMsgBody = lsMsg.substring( lsMsg.indexOf( "#" ) + 1, lsMsg.indexOf( "|" ) );
		} 
		catch ( Exception ex ) 
		{
			ZoopLog.logThrowable( 677569, ex );
		}
		
		try 
		{
			String lsMsgBottom = lsMsg.substring( lsMsg.indexOf( "|" ) + 1 );
		} 
		catch ( Exception ex ) 
		{
			ZoopLog.logThrowable( 677569, ex );
		}
	   
	}

	public ZoopTerminalException( int uniqueId, int piZoopAPIError, int piErrorCode, String pUniqueMessage )
	{	
		super( pUniqueMessage );
		
		this.apiErrorCode = piZoopAPIError;
		this.errorCode = piErrorCode;
	}

} // end class definition
