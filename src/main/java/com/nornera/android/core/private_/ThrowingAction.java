package com.nornera.android.core.private_;

/**
 * Runs before a request is sent; throwing stops the request with that error.
 */
public interface ThrowingAction
{
    void execute() throws Exception;
}
