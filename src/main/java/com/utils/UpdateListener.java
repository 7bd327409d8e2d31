/*
 * Single-method callback interface whose onUpdate takes no arguments and returns nothing.
 */
package com.utils;

public interface UpdateListener {
	
	public void onUpdate();
	
}
