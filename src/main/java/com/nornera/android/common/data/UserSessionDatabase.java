/*
 * Persists the last user session, last screen session, first-opening flag and last-open time in
 * one PreferenceCache entry, with sessions stored as JSON strings. Every write is saved at once. A
 * read that fails deletes the stored value and returns null or 0, so a bad value is dropped
 * instead of failing on each read. The constructor sets the shared AppContext, which getDatabase
 * reads on every call.
 */
package com.nornera.android.common.data;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.core.private_.PreferenceCache;

public class UserSessionDatabase
{

    /**
     * Name of the preference entry; changing it leaves previously stored values unread.
     */
    static final String DATABASE_CLASS_NAME =
            "com.nornera.android.common.core.usersession.data.local.UserSessionDb";

    private static final String LAST_USER_SESSION_KEY = "KEY_LAST_USER_SESSION";

    private static final String LAST_SCREEN_SESSION_KEY = "KEY_LAST_SCREEN_SESSION";

    private static final String FIRST_OPENING_KEY = "KEY_FIRST_OPENING_REGISTERED";

    private static final String LAST_APP_OPEN_KEY = "KEY_LAST_APP_OPEN_TIMESTAMP";

    private static final String TAG = Logger.getTag(UserSessionDatabase.class);


    public UserSessionDatabase( Context context )
    {
        AppContext.setContext( context );
    }


    /**
     * Looked up again on each call instead of being cached in a field.
     */
    private PreferenceCache.PreferenceEntry getDatabase( )
    {
        return PreferenceCache.getInstance( AppContext.get() ).getEntry( DATABASE_CLASS_NAME );
    }


    public Session getLastUserSession( )
    {
        try {
            final String lastUserSessionJson = getDatabase().getString( LAST_USER_SESSION_KEY );

            if ( lastUserSessionJson != null ) {
                // Example: stored text that is not JSON throws NetworkException, and the catch
                // removes the key and returns null.
                return UserSessionAdapter.fromJsonString( lastUserSessionJson );
            }
        } catch ( NetworkException e ) {
            clearLastUserSession();
        }

        // Also returned when nothing is stored.
        return null;
    }


    public void clearLastUserSession( )
    {
        getDatabase().remove( LAST_USER_SESSION_KEY ).save();
    }


    public Session getLastScreenSession( )
    {
        try {
            final String lastScreenSessionJson =
                    getDatabase().getString( LAST_SCREEN_SESSION_KEY );

            if ( lastScreenSessionJson != null ) {
                return UserSessionAdapter.fromJsonString( lastScreenSessionJson );
            }
        } catch ( NetworkException e ) {
            clearLastScreenSession();
        }

        return null;
    }


    public void clearLastScreenSession( )
    {
        getDatabase().remove( LAST_SCREEN_SESSION_KEY ).save();
    }


    public boolean isFirstOpeningRegistered( )
    {
        return getDatabase().getBoolean( FIRST_OPENING_KEY );
    }


    public long getLastAppOpenTimestamp()
    {
        try {
            // Returns 0 when nothing is stored. If the read throws IllegalArgumentException, the
            // key is removed and 0 is returned as well.
            return getDatabase().getLong( LAST_APP_OPEN_KEY, 0L );
        } catch ( IllegalArgumentException e ) {
            getDatabase().remove( LAST_APP_OPEN_KEY ).save();
            return 0L;
        }
    }


    public void saveScreenSession( final Session screenSession )
    {
        // A null session is ignored. A serialization failure leaves the previously stored value in
        // place.
        if ( screenSession != null ) {
            try {
                final String screenSessionJson =
                        UserSessionAdapter.toJsonString( screenSession );
                getDatabase().putString( LAST_SCREEN_SESSION_KEY, screenSessionJson ).save();
            } catch ( NetworkException e ) {
                /* Ignore this error */
            }
        }
    }


    public void saveUserSession( final Session userSession )
    {
        if ( userSession != null ) {
            try {
                final String userSessionJson =
                        UserSessionAdapter.toJsonString( userSession );
                getDatabase().putString( LAST_USER_SESSION_KEY, userSessionJson ).save();
            } catch ( NetworkException e ) {
                /* Ignore this error */
            }
        }
    }


    public void setFirstOpeningRegistered( boolean firstOpeningRegistered )
    {
        getDatabase().putBoolean( FIRST_OPENING_KEY, firstOpeningRegistered ).save();
    }

    public void setLastAppOpenTimestamp(long timestamp) {
        getDatabase().putLong(LAST_APP_OPEN_KEY, timestamp).save();
    }
}
