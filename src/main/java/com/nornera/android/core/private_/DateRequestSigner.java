package com.nornera.android.core.private_;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Signs a request with the time of the time source: a Date header and, over the method, address,
 * date and body, a SHA-256 digest header.
 */
public class DateRequestSigner implements RequestSigner
{
    static final String DATE_HEADER = "X-ILM-Date";
    static final String SIGNATURE_HEADER = "X-ILM-Signature";

    private final TimeSource timeSource;
    private final AtomicBoolean enabled = new AtomicBoolean(false);

    public DateRequestSigner(TimeSource timeSource)
    {
        this.timeSource = timeSource;
    }

    @Override
    public boolean isEnabled()
    {
        return enabled.get();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        this.enabled.set(enabled);
    }

    @Override
    public void signWithErrorHandler(HttpRequest request, ErrorListener errorHandler)
    {
        try
        {
            String date = String.valueOf(timeSource.getCurrentTimeMillis());
            HashDigest digest = new HashDigest();
            digest.update((request.getMethod() + "\n" + request.getResolvedUrl() + "\n" + date + "\n")
                    .getBytes("UTF-8"));
            if (request.getBody() != null)
            {
                digest.update(request.getBody());
            }
            request.addHeader(DATE_HEADER, date);
            request.addHeader(SIGNATURE_HEADER, Base64.encodeToString(digest.digest(), Base64.NO_WRAP));
        }
        catch (UnsupportedEncodingException | RuntimeException e)
        {
            if (errorHandler != null)
            {
                errorHandler.handle(e);
            }
        }
    }
}
