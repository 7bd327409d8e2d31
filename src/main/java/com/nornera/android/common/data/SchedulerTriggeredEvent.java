/*
 * Bus event that records one scheduler trigger: an action, a trigger type, a primitive timestamp,
 * and three optional numbers held as boxed types so that null can mean absent. It is built only
 * through Builder, and equality, hashing and toString cover all six fields.
 */
package com.nornera.android.common.data;

public class SchedulerTriggeredEvent implements BusEvent
{

  private String action;
  /**
   * Primitive, so an unset timestamp reads as 0 rather than null.
   */
  private long   timestamp;
  private String triggerType;
  /**
   * Boxed so a missing value stays null. Callers that unbox the getter's result into a long get a
   * NullPointerException in that case.
   */
  private Long   originalTimestamp;
  private Long   timeDifference;
  private Integer standbyBucket;

  public String getAction()
  {
    return action;
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  public String getTriggerType()
  {
    return triggerType;
  }

  public Long getOriginalTimestamp()
  {
    return originalTimestamp;
  }

  public Long getTimeDifference()
  {
    return timeDifference;
  }

  @Override public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    SchedulerTriggeredEvent that = (SchedulerTriggeredEvent) o;

    if (timestamp != that.timestamp)
      return false;
    if (action != null ? !action.equals(that.action) : that.action != null)
      return false;
    if (triggerType != null ? !triggerType.equals(that.triggerType) : that.triggerType != null)
      return false;
    // Boxed values are compared with equals, by value, so two equal Longs match even when they are
    // separate objects.
    if (originalTimestamp != null ? !originalTimestamp.equals(that.originalTimestamp) : that.originalTimestamp != null)
      return false;
    if (timeDifference != null ? !timeDifference.equals(that.timeDifference) : that.timeDifference != null)
      return false;
    return standbyBucket != null ? standbyBucket.equals(that.standbyBucket) : that.standbyBucket == null;
  }

  public Integer getStandbyBucket()
  {
    return standbyBucket;
  }

  @Override public int hashCode()
  {
    int result = action != null ? action.hashCode() : 0;
    // Folds the 64-bit timestamp into 32 bits by XORing its high and low halves. For example,
    // 4294967297 (high 1, low 1) folds to 0, the same as timestamp 0.
    result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
    result = 31 * result + (triggerType != null ? triggerType.hashCode() : 0);
    result = 31 * result + (originalTimestamp != null ? originalTimestamp.hashCode() : 0);
    result = 31 * result + (timeDifference != null ? timeDifference.hashCode() : 0);
    // A null bucket contributes 0, so null and a bucket of 0 hash alike but still differ under
    // equals.
    result = 31 * result + (standbyBucket != null ? standbyBucket.hashCode() : 0);
    return result;
  }

  @Override public String toString()
  {
    return "SchedulerTriggeredEvent{" +
        "action='" + action + '\'' +
        ", timestamp=" + timestamp +
        ", triggerType='" + triggerType + '\'' +
        ", originalTimestamp=" + originalTimestamp +
        ", timeDifference=" + timeDifference +
        ", standbyBucket=" + standbyBucket +
        '}';
  }

  private SchedulerTriggeredEvent(Builder builder)
  {
    this.action = builder.action;
    this.timestamp = builder.timestamp;
    this.triggerType = builder.triggerType;
    this.originalTimestamp = builder.originalTimestamp;
    this.timeDifference = builder.timeDifference;
    this.standbyBucket = builder.standbyBucket;
  }

  public static class Builder
  {

    private String action;
    private long   timestamp;
    private String triggerType;
    private Long   originalTimestamp;
    private Long   timeDifference;
    private Integer standbyBucket;

    public Builder setAction(String action)
    {
      this.action = action;
      return this;
    }

    public Builder setTriggerType(String triggerType)
    {
      this.triggerType = triggerType;
      return this;
    }

    public Builder setTimestamp(long timestamp)
    {
      this.timestamp = timestamp;
      return this;
    }

    public Builder setTimeDifference(Long timeDifference)
    {
      this.timeDifference = timeDifference;
      return this;
    }

    public Builder setOriginalTimestamp(Long originalTimestamp)
    {
      this.originalTimestamp = originalTimestamp;
      return this;
    }

    public Builder setStandbyBucket(Integer standbyBucket)
    {
      this.standbyBucket = standbyBucket;
      return this;
    }

    /**
     * No field is required, so missing strings and boxed values stay null and the timestamp stays
     * 0.
     */
    public SchedulerTriggeredEvent build()
    {
      return new SchedulerTriggeredEvent(this);
    }
  }

}
