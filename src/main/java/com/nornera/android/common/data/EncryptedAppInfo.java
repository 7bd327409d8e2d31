/*
 * Immutable value holding one installed app's encrypted package name and version name, with its
 * first-install and last-update times. Instances are built only through the nested Builder, whose
 * fields the private constructor copies once; all four values may be null. equals and hashCode
 * compare every field with null-aware checks, so two records match only when all four agree.
 */
package com.nornera.android.common.data;

public class EncryptedAppInfo {

  /**
   * In AppInfoCollector this receives encrypted text, not the plain package name.
   */
  private String packageName;
  private String versionName;
  private Long firstInstallTime;
  private Long lastUpdateTime;

  public String getPackageName() {
    return packageName;
  }

  public String getVersionName() {
    return versionName;
  }

  public Long getFirstInstallTime() {
    return firstInstallTime;
  }

  public Long getLastUpdateTime() {
    return lastUpdateTime;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    EncryptedAppInfo that = (EncryptedAppInfo) o;

    if (packageName != null ? !packageName.equals(that.packageName) : that.packageName != null)
      return false;
    if (versionName != null ? !versionName.equals(that.versionName) : that.versionName != null)
      return false;
    if (firstInstallTime != null ? !firstInstallTime.equals(that.firstInstallTime)
        : that.firstInstallTime != null) {
      return false;
    }
    return lastUpdateTime != null ? lastUpdateTime.equals(that.lastUpdateTime)
        : that.lastUpdateTime == null;
  }

  @Override
  public int hashCode() {
    // Uses the usual 31-multiplier combination; a null field contributes 0, matching equals, which
    // treats two nulls as equal.
    int result = packageName != null ? packageName.hashCode() : 0;
    result = 31 * result + (versionName != null ? versionName.hashCode() : 0);
    result = 31 * result + (firstInstallTime != null ? firstInstallTime.hashCode() : 0);
    result = 31 * result + (lastUpdateTime != null ? lastUpdateTime.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "EncryptedAppInfo{" +
        "packageName='" + packageName + '\'' +
        ", versionName='" + versionName + '\'' +
        ", firstInstallTime=" + firstInstallTime +
        ", lastUpdateTime=" + lastUpdateTime +
        '}';
  }

  private EncryptedAppInfo(Builder builder) {
    this.packageName = builder.packageName;
    this.versionName = builder.versionName;
    this.firstInstallTime = builder.firstInstallTime;
    this.lastUpdateTime = builder.lastUpdateTime;
  }

  /**
   * Setters return the builder for chaining, unset fields stay null in the built record, and each
   * call to build yields a new record.
   */
  public static class Builder {

    private String packageName;
    private String versionName;
    private Long firstInstallTime;
    private Long lastUpdateTime;

    public Builder() {

    }

    public Builder setPackageName(String packageName) {
      this.packageName = packageName;
      return this;
    }

    public Builder setVersionName(String versionName) {
      this.versionName = versionName;
      return this;
    }

    public Builder setFirstInstallTime(Long firstInstallTime) {
      this.firstInstallTime = firstInstallTime;
      return this;
    }

    public Builder setLastUpdateTime(Long lastUpdateTime) {
      this.lastUpdateTime = lastUpdateTime;
      return this;
    }

    public EncryptedAppInfo build() {
      return new EncryptedAppInfo(this);
    }
  }
}
