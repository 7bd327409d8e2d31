package com.nornera.android.core.private_;

/**
 * Receives the errors of an operation that has no caller to throw to.
 */
public interface ErrorListener
{
    void handle(Throwable error);
}
