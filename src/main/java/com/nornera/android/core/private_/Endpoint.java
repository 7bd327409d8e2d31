package com.nornera.android.core.private_;

/**
 * A server address with its HTTP method: code 0 is GET, 1 is POST.
 */
public class Endpoint
{
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    private final int method;
    private final String url;

    public Endpoint(int method, String url)
    {
        this.method = method;
        this.url = url;
    }

    /**
     * The SDK's own endpoints take posted bodies.
     */
    public static Endpoint create(String url)
    {
        return new Endpoint(METHOD_POST, url);
    }

    /**
     * A fresh copy for one request.
     */
    public Endpoint prepare()
    {
        return new Endpoint(method, url);
    }

    public String getUrl()
    {
        return url;
    }

    public String getMethod()
    {
        return method == METHOD_POST ? "POST" : "GET";
    }
}
