/*
 * Bus event carrying an uncaught Throwable, the thread it occurred on, the SdkModule it is
 * attributed to, and whether it was fatal. The three-argument constructor treats the exception as
 * fatal. Equality and hashing cover all four fields.
 */
package com.nornera.android.common.data;

import com.nornera.android.common.core.SdkModule;

public class UncaughtExceptionEvent implements BusEvent
{

  private Thread thread;

  private Throwable throwable;

  private SdkModule details;

  private boolean fatal;

  /**
   * Defaults fatal to true; use the four-argument constructor for non-fatal reports.
   */
  public UncaughtExceptionEvent(Thread thread, Throwable throwable, SdkModule details)
  {
    this(thread, throwable, details, true);
  }

  public Thread getThread()
  {
    return thread;
  }

  public Throwable getThrowable()
  {
    return throwable;
  }

  public SdkModule getDetails()
  {
    return details;
  }

  public boolean isFatal()
  {
    return fatal;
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

    UncaughtExceptionEvent that = (UncaughtExceptionEvent) o;

    if (fatal != that.fatal)
    {
      return false;
    }
    // Null-tolerant comparison: two null threads are equal, while a null and a non-null thread are
    // not. The same pattern applies to throwable and details.
    if (thread != null ? !thread.equals(that.thread) : that.thread != null)
    {
      return false;
    }
    if (throwable != null ? !throwable.equals(that.throwable) : that.throwable != null)
    {
      return false;
    }
    return details != null ? details.equals(that.details) : that.details == null;

  }

  @Override
  public int hashCode()
  {
    // Uses a 31-multiplier hash over the same fields that equals compares, so equal events hash
    // alike. fatal adds 1 or 0 as the last term.
    int result = thread != null ? thread.hashCode() : 0;
    result = 31 * result + (throwable != null ? throwable.hashCode() : 0);
    result = 31 * result + (details != null ? details.hashCode() : 0);
    result = 31 * result + (fatal ? 1 : 0);
    return result;
  }

  public UncaughtExceptionEvent(Thread thread, Throwable throwable, SdkModule details, boolean fatal)
  {
    this.thread = thread;
    this.throwable = throwable;
    this.details = details;
    this.fatal = fatal;
  }

}
