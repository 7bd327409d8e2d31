/*
 * Maps TimeLimits to and from JSON: limitMin is stored under "sess_upd_inter" and limitMax under
 * "app_open_inter". toJson builds a new object, while fromJson updates the given TimeLimits in
 * place. JSON errors are wrapped in NetworkException.
 */
package com.nornera.android.common.data;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.NetworkException;

public final class SessionConfigJson
{

  public static JSONObject toJson( TimeLimits timeLimits ) throws NetworkException
  {

    try
    {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put( "sess_upd_inter", timeLimits.limitMin );
      jsonObject.put( "app_open_inter", timeLimits.limitMax );

      return jsonObject;
    }
    catch( JSONException e )
    {
      throw new NetworkException( "Failed to parse json: " + e.getMessage(), e );
    }

  }

  public static void fromJson( TimeLimits timeLimits, JSONObject jsonObject )
  {
    try
    {
      // A missing key or an explicit JSON null leaves the current field value unchanged.
      if( !jsonObject.isNull( "sess_upd_inter" ) )
      {
        timeLimits.limitMin = jsonObject.getLong( "sess_upd_inter" );
      }

      if( !jsonObject.isNull( "app_open_inter" ) )
      {
        // getLong throws for a non-numeric value. If that happens here, limitMin has already been
        // updated, so the object is left partly changed.
        timeLimits.limitMax = jsonObject.getLong( "app_open_inter" );
      }

    }
    catch( JSONException e )
    {
      // sneakyThrow never returns; the throw keyword only tells the compiler that this path ends
      // here.
      throw sneakyThrow( new NetworkException( "Failed to parse json: " + e.getMessage(), e ) );
    }
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings( "unchecked" )
  private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
  {
    // T is inferred as RuntimeException at the call site, and the erased cast does nothing at run
    // time, so the original NetworkException propagates unchanged.
    throw ( T ) thrown;
  }

}
