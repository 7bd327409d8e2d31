package com.nornera.android.core.private_;

/**
 * Adds a signature to a request once its headers and body are final; errors go to the handler.
 */
public interface RequestSigner
{
    boolean isEnabled();

    void setEnabled(boolean enabled);

    void signWithErrorHandler(HttpRequest request, ErrorListener errorHandler);
}
