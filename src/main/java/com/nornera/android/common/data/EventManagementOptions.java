/*
 * Options bundle of two flags and an ActionListener, built through Builder and fixed afterward
 * because the outer class has no setters. Equality, hashing and toString cover all three fields.
 */
package com.nornera.android.common.data;

public class EventManagementOptions
{
  private boolean        force;
  private boolean        storeOnError;
  private ActionListener listener;

  public boolean isForce()
  {
    return force;
  }

  public boolean isStoreOnError()
  {
    return storeOnError;
  }

  public ActionListener getListener()
  {
    return listener;
  }

  @Override public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    EventManagementOptions that = (EventManagementOptions) o;

    if (force != that.force)
      return false;
    if (storeOnError != that.storeOnError)
      return false;
    // Listener equality uses the listener's own equals, which means the same instance for any
    // listener class that doesn't override it.
    return listener != null ? listener.equals(that.listener) : that.listener == null;
  }

  @Override public int hashCode()
  {
    // Two false flags and a null listener hash to 0, so every all-default options object shares
    // that hash and compares equal.
    int result = (force ? 1 : 0);
    result = 31 * result + (storeOnError ? 1 : 0);
    result = 31 * result + (listener != null ? listener.hashCode() : 0);
    return result;
  }

  @Override public String toString()
  {
    return "EventManagementOptions{" +
        "force=" + force +
        ", storeOnError=" + storeOnError +
        ", listener=" + listener +
        '}';
  }

  private EventManagementOptions(Builder builder)
  {
    this.force = builder.force;
    this.storeOnError = builder.storeOnError;
    this.listener = builder.listener;
  }

  public static class Builder
  {
    private boolean        force;
    private boolean        storeOnError;
    private ActionListener listener;

    public Builder setForce(boolean force)
    {
      this.force = force;
      return this;
    }

    public Builder setStoreOnError(boolean storeOnError)
    {
      this.storeOnError = storeOnError;
      return this;
    }

    public Builder setListener(ActionListener listener)
    {
      this.listener = listener;
      return this;
    }

    /**
     * Nothing is validated here, so omitted setters leave both flags false and the listener null.
     */
    public EventManagementOptions build()
    {
      return new EventManagementOptions(this);
    }
  }
}
