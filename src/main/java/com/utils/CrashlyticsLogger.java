package com.utils;

import com.google.firebase.crashlytics.c;

import app.model2.UserRegistration;

public class CrashlyticsLogger {

    /**
     * Writes one pipe-separated line, e.g. "Level:3|TAG:Main|Label:x|Message:y".
     */
    public static void logWithLevel(int level, String TAG, String label, String message) {
        c.a().c(String.format("Level:%d|TAG:%s|Label:%s|Message:%s", level, TAG, label, message));
    }

    public static void logException(Exception e) {
        c.a().d(e);
    }

    /**
     * The message is concatenated directly before the exception text with no separator.
     */
    public static void logExceptionWithMessage(Exception e, String message) {
        String error = message;
        if(e.getMessage() != null) {
            error += e.getMessage();
        }
        c.a().d(e);
        c.a().c(error);
    }

    public static void logCauseDescription(UserRegistration userRegistration){
        if(userRegistration != null){
            // Throws if the registration ID is null; only a null registration is skipped.
            c.a().f(userRegistration.getRegistrationId().toString());
        }
    }

    public static void setBuildGitHash() {
        c.a().e("git-hash", "d82f40d2");
    }

}
