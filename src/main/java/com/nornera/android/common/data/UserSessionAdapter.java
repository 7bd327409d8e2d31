/*
 * Converts a Session to and from a JSON string, using UserSessionJson for the field mapping.
 * toJsonString copies a session's id, start and end into an adapter and serializes them.
 * fromJsonString parses the text into an adapter and builds a new Session from it. Keys that are
 * missing or null leave the defaults: a null id and times of 0.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSessionAdapter implements JsonModel
{

    /**
     * Package-private so that UserSessionJson can read and write it directly.
     */
    String sessionId;

    long sessionStartTime;

    long sessionEndTime;


    public UserSessionAdapter( )
    {
        /* Nothing to do here */
    }


    /**
     * Fills this adapter in place; a JSONException surfaces as a NetworkException thrown unchecked
     * by UserSessionJson.
     */
    @Override public void parseFromJSON( JSONObject json )
    {
        UserSessionJson.fromJson( this, json );
    }


    @Override public JSONObject parseToJSON( ) throws NetworkException
    {
        return UserSessionJson.toJson( this );
    }


    private UserSessionAdapter( JSONObject jsonObject )
    {
        UserSessionJson.fromJson( this, jsonObject );
    }


    private UserSessionAdapter( Session userSession )
    {
        sessionId = userSession.getSessionId();
        sessionStartTime = userSession.getSessionStartTime();
        sessionEndTime = userSession.getSessionEndTime();
    }


    private Session toSession( )
    {
        return new Session( sessionId, sessionStartTime, sessionEndTime );
    }


    public static String toJsonString( Session session ) throws NetworkException
    {
        return new UserSessionAdapter( session ).parseToJSON().toString();
    }


    public static Session fromJsonString( String jsonString ) throws NetworkException
    {
        try {
            // Malformed text fails in the JSONObject constructor. A value of the wrong type fails
            // inside fromJson, which throws NetworkException directly.
            return new UserSessionAdapter( new JSONObject( jsonString ) ).toSession();
        } catch ( JSONException e ) {
            throw new NetworkException( "UserSessionAdapter has failed", e );
        }
    }

}
