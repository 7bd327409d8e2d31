package com.nornera.android.core.private_;

/**
 * What a finished request did: address, method, status, sizes, duration and error, if any.
 */
public class RequestRecord
{
    private final String url;
    private final String method;
    private final int statusCode;
    private final long requestSize;
    private final long responseSize;
    private final long durationMillis;
    private final String error;

    public RequestRecord(String url, String method, int statusCode, long requestSize,
                         long responseSize, long durationMillis, String error)
    {
        this.url = url;
        this.method = method;
        this.statusCode = statusCode;
        this.requestSize = requestSize;
        this.responseSize = responseSize;
        this.durationMillis = durationMillis;
        this.error = error;
    }

    public String getUrl()
    {
        return url;
    }

    public String getMethod()
    {
        return method;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public long getRequestSize()
    {
        return requestSize;
    }

    public long getResponseSize()
    {
        return responseSize;
    }

    public long getDurationMillis()
    {
        return durationMillis;
    }

    /**
     * Null when the request succeeded.
     */
    public String getError()
    {
        return error;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        RequestRecord that = (RequestRecord) o;
        return statusCode == that.statusCode
                && requestSize == that.requestSize
                && responseSize == that.responseSize
                && durationMillis == that.durationMillis
                && (url != null ? url.equals(that.url) : that.url == null)
                && (method != null ? method.equals(that.method) : that.method == null)
                && (error != null ? error.equals(that.error) : that.error == null);
    }

    @Override
    public int hashCode()
    {
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (method != null ? method.hashCode() : 0);
        result = 31 * result + statusCode;
        result = 31 * result + (int) (requestSize ^ (requestSize >>> 32));
        result = 31 * result + (int) (responseSize ^ (responseSize >>> 32));
        result = 31 * result + (int) (durationMillis ^ (durationMillis >>> 32));
        result = 31 * result + (error != null ? error.hashCode() : 0);
        return result;
    }
}
