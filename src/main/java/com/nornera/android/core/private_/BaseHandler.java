package com.nornera.android.core.private_;

/**
 * Base class for handlers of a value.
 * @param <T> The type of the value to handle.
 */
public abstract class BaseHandler<T>
{

    /*
     * Constructor
     * ************************************************************************
     */

    protected BaseHandler()
    {
    }

    /*
     * Public Abstract Methods
     * ************************************************************************
     */

    /**
     * @param value The value to handle.
     */
    public abstract void handleValue(T value);

    /**
     * @param input Request to handle.
     */
    public abstract void handleInput(HttpRequest input);

    /**
     * Returns the request model built for this handler.
     */
    public abstract AuthModel createRequest();
}
