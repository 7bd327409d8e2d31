/*
 * Maps the three UserSessionAdapter fields to JSON keys and back. toJson wraps a JSONException in
 * NetworkException, which it declares. fromJson declares no exceptions, so it throws the same
 * NetworkException through rethrow, and callers such as fromJsonString can still receive it. Keys
 * that are missing or null are skipped, leaving the adapter's previous values.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.NetworkException;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserSessionJson
{

    /**
     * The key names form the stored format; renaming one makes that field of saved sessions read
     * back as its default.
     */
    private static final String SESSION_ID_KEY = "session_id";

    private static final String SESSION_START_TIME_KEY = "session_start_time";

    private static final String SESSION_END_TIME_KEY = "session_end_time";


    public static JSONObject toJson( UserSessionAdapter adapter ) throws NetworkException
    {
        try {
            JSONObject json = new JSONObject();
            json.put( UserSessionJson.SESSION_ID_KEY, adapter.sessionId );
            json.put( UserSessionJson.SESSION_START_TIME_KEY, adapter.sessionStartTime );
            json.put( UserSessionJson.SESSION_END_TIME_KEY, adapter.sessionEndTime );

            return json;
        } catch ( JSONException e ) {
            throw new NetworkException( "Failed to parse json: " + e.getMessage(), e );
        }
    }


    public static void fromJson( UserSessionAdapter adapter, JSONObject json )
    {
        try {
            // isNull is true both for a missing key and for a JSON null.
            if ( !json.isNull( UserSessionJson.SESSION_ID_KEY ) ) {
                adapter.sessionId = json.getString( UserSessionJson.SESSION_ID_KEY );
            }

            if ( !json.isNull( UserSessionJson.SESSION_START_TIME_KEY ) ) {
                // A value that cannot be read as a long makes getLong throw JSONException.
                adapter.sessionStartTime =
                        json.getLong( UserSessionJson.SESSION_START_TIME_KEY );
            }

            if ( !json.isNull( UserSessionJson.SESSION_END_TIME_KEY ) ) {
                adapter.sessionEndTime = json.getLong( UserSessionJson.SESSION_END_TIME_KEY );
            }
        } catch ( JSONException e ) {
            // The RuntimeException type argument lets the compiler treat this throw as unchecked.
            // The leading throw only satisfies flow analysis, because rethrow never returns
            // normally.
            throw UserSessionJson.<RuntimeException>rethrow(
                    new NetworkException( "Failed to parse json: " + e.getMessage(), e ) );
        }
    }


    // Throws a checked exception without declaring it
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T
    {
        // The cast to T is erased at run time, so the original Throwable is thrown unchanged.
        throw ( T ) thrown;
    }
}
