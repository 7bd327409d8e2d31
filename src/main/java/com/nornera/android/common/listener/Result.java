/*
 * An immutable pair of a success flag and an optional value of type T.
 */
package com.nornera.android.common.listener;

import com.nornera.android.core.annotations.ApiAccess;

@ApiAccess
public class Result<T>
{

  private final T result;
  private final boolean successful;

  /**
   * Leaves the value null.
   */
  public Result( boolean successful )
  {
    this( successful, null );
  }

  /**
   * Nothing ties the flag to the value, so a success may carry null and a failure may carry a
   * value.
   */
  public Result( boolean successful, T result )
  {
    this.successful = successful;
    this.result = result;
  }

  public T getResult()
  {
    return result;
  }

  public boolean isSuccessful()
  {
    return successful;
  }

}
