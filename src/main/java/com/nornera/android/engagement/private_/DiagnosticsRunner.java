/*
 * Single-method contract for starting diagnostics; DiagnosticsController implements it and also
 * offers stop.
 */
package com.nornera.android.engagement.private_;

public interface DiagnosticsRunner
{
    void start();
}
