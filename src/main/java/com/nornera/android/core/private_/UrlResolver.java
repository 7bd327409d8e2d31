package com.nornera.android.core.private_;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds the final address of a request: its query parameters, and the base address setting.
 */
public final class UrlResolver
{
    /**
     * Setting (a system property) holding another base address, scheme, host and port, for the
     * SDK's own servers; the paths stay.
     */
    public static final String BASE_ADDRESS_PROPERTY = "nornera.base.url";

    private UrlResolver()
    {
    }

    public static String resolve(String url, Map<String, Object> params) throws UnsupportedEncodingException
    {
        StringBuilder builder = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, Object> param : params.entrySet())
        {
            builder.append(separator)
                    .append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            separator = '&';
        }
        return builder.toString();
    }

    /**
     * The url itself without the base address setting, else the setting followed by the url's
     * path.
     */
    public static String atBaseAddress(String url)
    {
        String baseAddress = System.getProperty(BASE_ADDRESS_PROPERTY);
        return baseAddress == null ? url : baseAddress + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }
}
