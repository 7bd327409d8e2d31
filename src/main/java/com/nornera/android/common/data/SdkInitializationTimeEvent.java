/*
 * Bus event reporting how long SDK initialization took for one module and whether it ran on the
 * main thread. It is built through Builder, and all three fields take part in equality, hashing
 * and toString.
 */
package com.nornera.android.common.data;

public class SdkInitializationTimeEvent implements BusEvent
{

  private long    sdkInitializationTime;
  private boolean isMainThread;
  private String  module;

  public long getSdkInitializationTime()
  {
    return sdkInitializationTime;
  }

  public boolean isMainThread()
  {
    return isMainThread;
  }

  public String getModule()
  {
    return module;
  }

  @Override public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    SdkInitializationTimeEvent that = (SdkInitializationTimeEvent) o;

    if (sdkInitializationTime != that.sdkInitializationTime)
      return false;
    if (isMainThread != that.isMainThread)
      return false;
    return module != null ? module.equals(that.module) : that.module == null;
  }

  @Override public int hashCode()
  {
    // Folds the long time the same way Long.hashCode does, by XORing its high and low halves. For
    // instance, 4294967296 (high 1, low 0) folds to 1.
    int result = (int) (sdkInitializationTime ^ (sdkInitializationTime >>> 32));
    result = 31 * result + (isMainThread ? 1 : 0);
    result = 31 * result + (module != null ? module.hashCode() : 0);
    return result;
  }

  @Override public String toString()
  {
    // The module is printed in quotes while the number and flag are not, so a null module shows as
    // 'null'.
    return "SdkInitializationTimeEvent{" +
        "sdkInitializationTime=" + sdkInitializationTime +
        ", isMainThread=" + isMainThread +
        ", module='" + module + '\'' +
        '}';
  }

  private SdkInitializationTimeEvent(Builder builder)
  {
    this.sdkInitializationTime = builder.sdkInitializationTime;
    this.isMainThread = builder.isMainThread;
    this.module = builder.module;
  }

  public static class Builder
  {
    private long    sdkInitializationTime;
    private boolean isMainThread;
    private String  module;

    public Builder setSdkInitializationTime(long sdkInitializationTime)
    {
      this.sdkInitializationTime = sdkInitializationTime;
      return this;
    }

    public Builder setMainThread(boolean mainThread)
    {
      isMainThread = mainThread;
      return this;
    }

    public Builder setModule(String module)
    {
      this.module = module;
      return this;
    }

    /**
     * Nothing is validated, so an unset time is 0, the flag is false and the module is null.
     */
    public SdkInitializationTimeEvent build()
    {
      return new SdkInitializationTimeEvent(this);
    }
  }
}
