/*
 * Forwards bus errors to an ErrorReporter under the STREAM module. With a null reporter, errors
 * are silently dropped.
 */
package com.nornera.android.common.data;

import com.nornera.android.common.core.CommonModules;

public class BusErrorReporter
{
  private ErrorReporter reporter;

  public BusErrorReporter(ErrorReporter reporter)
  {
    this.reporter = reporter;
  }

  public void reportError(String tag, Throwable throwable)
  {
    if (reporter != null)
    {
      reporter.logError(tag, throwable, CommonModules.STREAM);
    }
  }
}
