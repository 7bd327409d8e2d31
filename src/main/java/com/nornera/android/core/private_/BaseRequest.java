/*
 * Base for a network request producing a T: a subclass builds the HttpRequest to send and turns
 * the raw response bytes into a T, while this class keeps the response parser settings, an
 * optional listener and an enabled flag. A request counts as enabled only while the flag is set
 * and getCache returns a handler.
 */
package com.nornera.android.core.private_;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public abstract class BaseRequest<T>
{

    private boolean enabled = true;

    private ResponseParser settings;

    private ThrowingAction listener;

    /**
     * Builds the HTTP request to be executed
     *
     * @return A newly built request
     */
    public abstract HttpRequest buildRequest()
            throws RequestBuildException, NetworkException, UnsupportedEncodingException, JSONException;

    public abstract T parseResponse(byte[] result)
            throws ClientException, UnsupportedEncodingException, JSONException;

    /**
     * Sets the response settings
     */
    public void setSettings(ResponseParser settings)
    {
        this.settings = settings;
    }

    /**
     * Gets the response settings
     */
    public final ResponseParser getSettings()
    {
        return settings;
    }

    public boolean isEnabled()
    {
        // The base getCache returns null, so this is false unless a subclass overrides getCache.
        return enabled && getCache() != null;
    }

    public void disable()
    {
        // Nothing in this class sets the flag back to true, so disabling lasts for the life of the
        // instance.
        enabled = false;
    }

    public void onComplete(RequestRecord record)
    {
    }

    public ThrowingAction getListener()
    {
        return listener;
    }

    public void setListener(ThrowingAction listener)
    {
        this.listener = listener;
    }

    protected BaseRequest()
    {

    }

    public BaseHandler<?> getCache()
    {
        return null;
    }

    /**
     * Creates a request with the given settings
     */
    protected BaseRequest(ResponseParser settings)
    {
        this();
        this.settings = settings;
    }

}
