package com.nornera.android.core.private_;

/**
 * Addresses received from outside, such as those in a push message.
 */
public final class UrlUtils
{
    private UrlUtils()
    {
    }

    /**
     * Trims the address and gives it https when it has no scheme.
     */
    public static String normalize(String url)
    {
        String trimmed = url.trim();
        return trimmed.contains("://") ? trimmed : "https://" + trimmed;
    }
}
