/*
 * Holds the terminal's integer status codes as mutable static fields, from statusNone at 0 up to
 * statusDone at 34.
 */
package com.welvetix.zoopandroidsdk;

/**
 * Status codes of the terminal.
 */
public class ResultCodes {
    
    public static int statusNone = 0;
    public static int statusReady = 1; 
    public static int statusBusy = 2; 
    public static int statusError = 15; 
    public static int statusCancelled = 31; 
    public static int statusWaiting = 33; 
    public static int statusDone = 34;  
}
