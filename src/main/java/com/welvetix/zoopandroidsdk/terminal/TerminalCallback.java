package com.welvetix.zoopandroidsdk.terminal;

import java.util.Vector;

import org.json.JSONObject;

/**
 * Callbacks of terminal discovery: Bluetooth off, a terminal found, the list loaded and the
 * terminal selected, all passed as JSON objects.
 */
public interface TerminalCallback
{

	void onBluetoothDisabled();
	
	void onTerminalSelected( JSONObject terminal, Vector< JSONObject > terminals, int index );
	
	void onTerminalFound( JSONObject terminal, Vector< JSONObject > terminals, int index );		
	
	void onTerminalListLoaded( Vector< JSONObject > terminals );		
}
