package com.welvetix.zoopandroidsdk.terminal;

import java.util.Vector;

import org.json.JSONObject;

/**
 * Callbacks for transaction start, progress, the final result and item lists, all passed as JSON
 * objects.
 */
public interface TerminalCallback
{

	void onBegin();
	
	void onTransactionResult( JSONObject result, Vector< JSONObject > arrResponses, int totalItems );
	
	void onTransactionProgress( JSONObject status, Vector< JSONObject > arrResponses, int fromIndex );		
	
	void onItems( Vector< JSONObject > arrItems );		
}
