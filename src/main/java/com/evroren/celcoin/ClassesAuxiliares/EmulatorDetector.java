/*
 * Reports whether the app appears to run on an emulator. It compares the build fingerprint, model,
 * manufacturer, brand, device and product strings with known emulator markers, and any single
 * match returns true.
 */
package com.evroren.celcoin.ClassesAuxiliares;

import android.os.Build;

public class EmulatorDetector {
    public static boolean isEmulator(){
        // Returns true if the device is
        // an emulator
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }
}
