/*
 * Holds two intervals in milliseconds. The self-update interval defaults to one day, or 86,400,000
 * ms, and the backoff interval defaults to two hours, or 7,200,000 ms.
 */
package com.nornera.android.common.data;

import java.util.concurrent.TimeUnit;

public class ConfigHandlerConfig
{
  /**
   * Not final: reassigning it changes the default only for configs constructed afterwards.
   */
  public static long defaultSelfUpdateTime = TimeUnit.DAYS.toMillis( 1 );
  public static final long defaultBackoffTime = TimeUnit.HOURS.toMillis( 2 );

  private long selfUpdateTime;
  private long backoffTime;

  public long getSelfUpdateTime()
  {
    return selfUpdateTime;
  }

  public long getBackoffTime()
  {
    return backoffTime;
  }

  @Override
  public boolean equals( Object o )
  {
    if( this == o )
      return true;
    // Uses instanceof, so a subclass instance with the same two values compares equal.
    if( !( o instanceof ConfigHandlerConfig ) )
      return false;

    ConfigHandlerConfig that = ( ConfigHandlerConfig ) o;

    if( selfUpdateTime != that.selfUpdateTime )
      return false;
    return backoffTime == that.backoffTime;

  }

  @Override
  public int hashCode()
  {
    // Folds each long into an int with the same high-xor-low formula that Long.hashCode uses.
    int result = ( int ) ( selfUpdateTime ^ ( selfUpdateTime >>> 32 ) );
    result = 31 * result + ( int ) ( backoffTime ^ ( backoffTime >>> 32 ) );
    return result;
  }

  @Override
  public String toString()
  {
    return "ConfigHandlerConfig{" +
      "selfUpdateTime=" + selfUpdateTime +
      ", backoffTime=" + backoffTime +
      '}';
  }

  /**
   * Each null argument falls back to its default. For example, (null, 5000L) gives a self-update
   * interval of 86,400,000 and a backoff of 5000.
   */
  public ConfigHandlerConfig( Long selfUpdateTime, Long backoffTime )
  {
    this.selfUpdateTime = selfUpdateTime != null ? selfUpdateTime : defaultSelfUpdateTime;
    this.backoffTime = backoffTime != null ? backoffTime : defaultBackoffTime;
  }

  public ConfigHandlerConfig()
  {
    this.selfUpdateTime = defaultSelfUpdateTime;
    this.backoffTime = defaultBackoffTime;
  }
}
