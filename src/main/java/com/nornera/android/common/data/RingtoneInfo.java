/*
 * Immutable value holding the titles of the default ringtone, alarm and notification sounds,
 * together with a ringer mode code. It is created only through the nested Builder, whose values
 * the private constructor copies, and every field may be null. equals and hashCode cover all four
 * fields with null-aware comparisons.
 */
package com.nornera.android.common.data;

public class RingtoneInfo {

  /**
   * RingtoneInfoCollector fills this with encrypted text rather than a readable title.
   */
  private final String ringtone;
  private final String alarmRingtone;
  private final String notificationRingtone;
  /**
   * Expected to hold one of the RingerModeType constants, though any Integer is accepted.
   */
  private final Integer ringerMode;

  public String getRingtone() {
    return ringtone;
  }

  public String getAlarmRingtone() {
    return alarmRingtone;
  }

  public String getNotificationRingtone() {
    return notificationRingtone;
  }

  public Integer getRingerMode() {
    return ringerMode;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    RingtoneInfo that = (RingtoneInfo) o;

    if (ringtone != null ? !ringtone.equals(that.ringtone) : that.ringtone != null) return false;
    if (alarmRingtone != null ? !alarmRingtone.equals(that.alarmRingtone)
        : that.alarmRingtone != null) {
      return false;
    }
    if (notificationRingtone != null ? !notificationRingtone.equals(that.notificationRingtone)
        : that.notificationRingtone != null) {
      return false;
    }
    return ringerMode != null ? ringerMode.equals(that.ringerMode) : that.ringerMode == null;
  }

  @Override
  public int hashCode() {
    // A null field contributes 0 to the hash, matching equals, where two nulls are equal.
    int result = ringtone != null ? ringtone.hashCode() : 0;
    result = 31 * result + (alarmRingtone != null ? alarmRingtone.hashCode() : 0);
    result = 31 * result + (notificationRingtone != null ? notificationRingtone.hashCode() : 0);
    result = 31 * result + (ringerMode != null ? ringerMode.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Labels in the output differ from the field names; e.g. ringtone prints as encryptedRingtone.
    return "RingtoneInfo{" +
        "encryptedRingtone='" + ringtone + '\'' +
        ", encryptedRingtoneAlarm='" + alarmRingtone + '\'' +
        ", encryptedRingtoneNotification='" + notificationRingtone + '\'' +
        ", ringerMode=" + ringerMode +
        '}';
  }

  private RingtoneInfo(Builder builder) {
    this.ringtone = builder.ringtone;
    this.alarmRingtone = builder.alarmRingtone;
    this.notificationRingtone = builder.notificationRingtone;
    this.ringerMode = builder.ringerMode;
  }

  /**
   * No field is required, so calling build with nothing set gives a record of four nulls.
   */
  public static class Builder {

    private String ringtone;
    private String alarmRingtone;
    private String notificationRingtone;
    private Integer ringerMode;

    public Builder() {

    }

    public Builder setRingtone(String ringtone) {
      this.ringtone = ringtone;
      return this;
    }

    public Builder setAlarmRingtone(String alarmRingtone) {
      this.alarmRingtone = alarmRingtone;
      return this;
    }

    public Builder setNotificationRingtone(String notificationRingtone) {
      this.notificationRingtone = notificationRingtone;
      return this;
    }

    public Builder setRingerMode(Integer ringerMode) {
      this.ringerMode = ringerMode;
      return this;
    }

    public RingtoneInfo build() {
      return new RingtoneInfo(this);
    }
  }
}
