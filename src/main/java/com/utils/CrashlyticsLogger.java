/*
 * Static helpers that send breadcrumb lines, recorded exceptions, a user ID and a custom build key
 * to the shared FirebaseCrashlytics instance. The methods log, recordError and
 * recordErrorWithMessage just forward to logWithLevel, logException and logExceptionWithMessage.
 */
package com.utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.model2.UserRegistration;

public class CrashlyticsLogger {

    /**
     * Packs all four values into one pipe-separated line; level 3, TAG "Main", label "init" and
     * message "ok" give "Level:3|TAG:Main|Label:init|Message:ok".
     */
    public static void logWithLevel(int level, String TAG, String label, String message) {
        FirebaseCrashlytics.getInstance().log(String.format("Level:%d|TAG:%s|Label:%s|Message:%s", level, TAG, label, message));
    }

    public static void logException(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    public static void logExceptionWithMessage(Exception e, String message) {
        // The exception text is appended with no separator, so "Save failed: " plus "timeout" logs
        // "Save failed: timeout"; a null exception message leaves only the given text.
        String error = message;
        if(e.getMessage() != null) {
            error += e.getMessage();
        }
        FirebaseCrashlytics.getInstance().recordException(e);
        FirebaseCrashlytics.getInstance().log(error);
    }

    public static void logCauseDescription(UserRegistration userRegistration){
        if(userRegistration != null){
            FirebaseCrashlytics.getInstance().setUserId(userRegistration.getRegistrationId().toString());
        }
    }

    public static void setBuildGitHash() {
        FirebaseCrashlytics.getInstance().setCustomKey("git-hash", "d82f40d2");
    }

    public static void log(int level, String TAG, String label, String message) {
        logWithLevel(level, TAG, label, message);
    }

    public static void recordError(Exception e) {
        logException(e);
    }

    public static void recordErrorWithMessage(Exception e, String message) {
        logExceptionWithMessage(e, message);
    }

}
