/*
 * Immutable record of one app usage event: a type name from UsageEventType, an optional standby
 * bucket and a timestamp. Instances come only from UsageEventBuilder, which needs a timestamp.
 * equals, hashCode and toString cover all three fields.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.util.Validator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UsageEvent
{
  private String eventType;

  private Integer standbyBucket;

  private long timestamp;

  public String getEventType()
  {
    return eventType;
  }

  public Integer getStandbyBucket()
  {
    return standbyBucket;
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null || getClass() != obj.getClass())
    {
      return false;
    }

    UsageEvent that = (UsageEvent) obj;

    if (timestamp != that.timestamp)
    {
      return false;
    }
    if (eventType != null ? !eventType.equals(that.eventType) : that.eventType != null)
    {
      return false;
    }
    return standbyBucket != null ? standbyBucket.equals(that.standbyBucket) : that.standbyBucket == null;

  }

  @Override
  public int hashCode()
  {
    int result = eventType != null ? eventType.hashCode() : 0;
    result = 31 * result + (standbyBucket != null ? standbyBucket.hashCode() : 0);
    // Folds the long into an int the same way Long.hashCode does. For example, timestamp
    // 4294967301 has high word 1 and low word 5, so it contributes 1 ^ 5 = 4.
    result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
    return result;
  }

  @Override
  public String toString()
  {
    return "UsageEvent{" +
      "eventType='" + eventType + '\'' +
      ", standbyBucket='" + standbyBucket + '\'' +
      ", timestamp=" + timestamp +
      '}';
  }

  private UsageEvent(UsageEventBuilder builder)
  {
    this.eventType = builder.eventType;
    this.standbyBucket = builder.standbyBucket;
    this.timestamp = builder.timestamp;
  }

  /**
   * SOURCE retention means the annotation is discarded at compile time. It serves as a namespace
   * for the string constants that toEventName returns.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface UsageEventType
  {
    String UNKNOWN = "unknown";

    String STANDBY_BUCKET_CHANGED = "standby_bucket_changed";
  }

  public static class UsageEventBuilder
  {
    private String eventType;

    private Integer standbyBucket;

    /**
     * Boxed so that an unset timestamp stays null until build.
     */
    private Long timestamp;

    public UsageEventBuilder setEventType(String eventType)
    {
      this.eventType = eventType;
      return this;
    }

    public UsageEventBuilder setStandbyBucket(Integer standbyBucket)
    {
      this.standbyBucket = standbyBucket;
      return this;
    }

    public UsageEventBuilder setTimestamp(long timestamp)
    {
      this.timestamp = timestamp;
      return this;
    }

    public UsageEvent build()
    {
      // If setTimestamp was never called, a null Long reaches this check. Unboxing that null in
      // the UsageEvent constructor would throw NullPointerException in any case.
      Validator.notNull(timestamp, "Timestamp");
      return new UsageEvent(this);
    }
  }

}
