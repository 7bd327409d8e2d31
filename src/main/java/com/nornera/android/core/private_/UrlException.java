/*
 * Exception for API failures tied to a request URL, which it keeps in a settable field alongside
 * the message. Constructors build the message in different ways: detail text plus " at url ", a
 * description of a wrapped exception plus " from url ", or a status code and status line. In the
 * last two, the URL is appended only when it is non-empty and parses as a URI.
 */
package com.nornera.android.core.private_;

import android.util.Log;

import com.nornera.android.core.CoreInfo;
import com.nornera.android.core.util.Validator;

import java.net.URI;

public class UrlException extends ApiException
{

    private static final String TAG = UrlException.class.getSimpleName();
    private static final long serialVersionUID7 = -610463004549476026L;

    private String url;

    public UrlException(String detailMessage, String url)
    {
        // A null url still becomes text: "Failed" with a null url gives "Failed at url null".
        super(detailMessage + " at url " + url);
        this.url = url;
    }

    UrlException(String detailMessage, String url, Throwable throwable)
    {
        super(detailMessage + " at url " + url, throwable);
        this.url = url;
    }

    private static String buildMessage(Exception e, String url)
    {
        if (!Validator.isNullOrEmpty(url))
        {
            try
            {
                // Parsing only validates the URL; on a syntax error the message falls back to the
                // plain description.
                URI uri = new URI(url);
                return ApiException.describe(e) + " from url " + uri;
            }
            catch (Exception ex)
            {
                if (CoreInfo.isLoggingEnabled())
                {
                    Log.w(TAG, ex);
                }
            }
        }
        return ApiException.describe(e);
    }

    public UrlException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
        // Wrapping another UrlException carries its url forward; any other cause leaves url null.
        if (throwable instanceof UrlException){
            this.url = ((UrlException) throwable).getUrl();
        }
    }

    public UrlException(Exception e, String url)
    {
        super(buildMessage(e, url), e);
        this.url = url;
    }

    public UrlException(String detailMessage, int statusCode, String url)
    {
        super(formatMessage(detailMessage,statusCode,url));
        this.url = url;
    }

    public UrlException(String detailMessage)
    {
        super(detailMessage);
    }

    UrlException()
    {
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    private static String formatMessage(String statusLine, int statusCode, String requestUrl)
    {
        if (!Validator.isNullOrEmpty(requestUrl))
        {
            try
            {
                // Example: "Not Found", 404 and "a b" fail URI parsing because of the space, which
                // gives just "404 Not Found".
                return statusCode + " " + statusLine + " from url " + new URI(requestUrl);
            }
            catch (Exception ignored)
            {
                // Ignore
            }
        }

        return statusCode + " " + statusLine;
    }

}
