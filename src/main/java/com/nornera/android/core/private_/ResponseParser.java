/*
 * Turns a JSON API response into an ApiException or null. When "errors" holds a non-empty array,
 * each error string goes in order to dispatchError, which cuts it at the first '#', takes the part
 * before the first '.' as its type, and calls handle on every registered handler whose canHandle
 * accepts that type. The first ApiException thrown is returned with the whole response attached as
 * its payload; if none is thrown, a generic ApiException naming the first error is returned. A
 * missing key or an empty array yields null.
 */
package com.nornera.android.core.private_;

import android.util.Log;

import com.nornera.android.core.CoreInfo;
import com.nornera.android.location.exception.LocationNotFoundException;
import com.nornera.android.location.exception.LocationRequestException;
import com.nornera.android.location.exception.LocationTimeoutException;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse JSON api response.
 * If response contains 'errors', its handled based on the given error handlers.
 * New error handlers can be injected via {@link ResponseParser#addHandler(ErrorHandler)}.
 */
public final class ResponseParser
{
    private final List<ErrorHandler> handlers = new ArrayList<ErrorHandler>();
    private static final String TAG = "bl";

    public void addHandler(ErrorHandler handler)
    {
        handlers.add(handler);
    }

    public ApiException parse(JSONObject response) throws JSONException
    {
        if (response.has("errors"))
        {
            // Throws JSONException if "errors" is present but not an array.
            JSONArray errors = response.getJSONArray("errors");
            if (CoreInfo.isDebugEnabled()) {
                Log.d(TAG, "Response errors: " + errors);
            }
            if (errors.length() > 0)
            {
                for (int i = 0; i < errors.length(); i++)
                {
                    try
                    {
                        dispatchError(errors.getString(i));
                    }
                    catch (ApiException e)
                    {
                        e.setErrorPayload(response);
                        return e;
                    }
                }

                // Reached only when no handler threw for any error in the array.
                return new ApiException("Request error: " + errors.getString(0));
            }
        }
        return null;
    }

    private void dispatchError(String error) throws LocationNotFoundException, LocationRequestException, LocationTimeoutException
    {
        // Example: "location.timeout#detail" gives code "location.timeout" and type "location";
        // leading dots are skipped, and an empty or all-dot string makes nextToken throw
        // NoSuchElementException.
        String errorCode = error.split("#", 2)[0];
        String errorType = new StringTokenizer(errorCode, ".").nextToken();

        // Handlers run in registration order and all matching ones are called, until one throws.
        for (ErrorHandler handler : handlers)
        {
            if (handler.canHandle(errorType))
            {
                handler.handle(errorCode);
            }
        }
    }
}
