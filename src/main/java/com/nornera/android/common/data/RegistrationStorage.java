/*
 * Persistence contract for the last sent registration, its send timestamp and a version counter
 * advanced by incrementVersion.
 */
package com.nornera.android.common.data;

public interface RegistrationStorage
{
  public Registration getRegistration();

  public void setTimestamp(long timestamp);

  public void setRegistration(Registration request);

  public long getTimestamp();

  public int incrementVersion();
}
