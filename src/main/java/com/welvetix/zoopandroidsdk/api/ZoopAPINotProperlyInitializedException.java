package com.welvetix.zoopandroidsdk.api;

/**
 * Signals that the Zoop API was used before being properly initialized.
 */
public class ZoopAPINotProperlyInitializedException extends Exception {

	/**
	 * Fixed serial version id. Changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1294712974L;
}
