/*
 * Maps a RectSize to and from a JSON object with width and height keys, reporting JSON errors as
 * NetworkException.
 */
package com.nornera.android.core.private_;

import org.json.JSONException;
import org.json.JSONObject;

public final class SizeJson
{
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";

    public static JSONObject toJson(RectSize size) throws NetworkException
    {
        try
        {
            JSONObject json = new JSONObject();
            // The float is widened to double, so 0.1f is written as 0.10000000149011612.
            json.put(WIDTH, size.width);
            json.put(HEIGHT, size.height);
            return json;
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fromJson(RectSize size, JSONObject json)
    {
        try
        {
            // A missing or JSON-null key leaves the current value untouched.
            if (!json.isNull(WIDTH))
            {
                // getDouble also accepts numeric strings; any other value throws JSONException.
                size.width = (float)json.getDouble(WIDTH);
            }
            if (!json.isNull(HEIGHT))
            {
                size.height = (float)json.getDouble(HEIGHT);
            }
        }
        catch (JSONException e)
        {
            // Lets NetworkException leave a method without a throws clause; the throw keyword only
            // satisfies the compiler, since the helper itself always throws.
            throw SizeJson.<RuntimeException>rethrowUnchecked(
                    new NetworkException("Failed to parse json: " + e.getMessage(), e));
        }
    }

    // Lets a checked exception escape a method that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // Generic casts are erased, so this cast does nothing at run time and the original
        // exception propagates unchanged.
        throw (T)thrown;
    }
}
