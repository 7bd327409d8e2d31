/*
 * Immutable value giving the internal storage total size and free space, both in bytes as computed
 * by StorageInfoCollector, and both possibly null. It is built only through the nested Builder,
 * which the private constructor copies once, and it has null-aware equals and hashCode over the
 * two sizes.
 */
package com.nornera.android.common.data;

public class StorageInfo {

  /**
   * This is null when the collector could not measure, e.g. below Android 18 or on a StatFs error.
   */
  private final Long totalInternalStorageSize;
  private final Long availableInternalStorageSize;

  public Long getTotalInternalStorageSize() {
    return totalInternalStorageSize;
  }

  public Long getAvailableInternalStorageSize() {
    return availableInternalStorageSize;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    StorageInfo that = (StorageInfo) o;

    if (totalInternalStorageSize != null
        ? !totalInternalStorageSize.equals(that.totalInternalStorageSize)
        : that.totalInternalStorageSize != null) {
      return false;
    }
    return availableInternalStorageSize != null
        ? availableInternalStorageSize.equals(that.availableInternalStorageSize)
        : that.availableInternalStorageSize == null;
  }

  @Override
  public int hashCode() {
    // Combines both Long hashes with the usual multiplier of 31, and a null size adds 0.
    int result = totalInternalStorageSize != null ? totalInternalStorageSize.hashCode() : 0;
    result = 31 * result + (availableInternalStorageSize != null ? availableInternalStorageSize
        .hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "StorageInfo{" +
        "totalInternalStorageSize=" + totalInternalStorageSize +
        ", availableInternalStorageSize=" + availableInternalStorageSize +
        '}';
  }

  private StorageInfo(Builder builder) {
    this.totalInternalStorageSize = builder.totalInternalStorageSize;
    this.availableInternalStorageSize = builder.availableInternalStorageSize;
  }

  /**
   * Sizes left unset stay null, and setters return the builder for chaining.
   */
  public static class Builder {

    private Long totalInternalStorageSize;
    private Long availableInternalStorageSize;

    public Builder() {

    }

    public Builder setTotalInternalStorageSize(Long totalInternalStorageSize) {
      this.totalInternalStorageSize = totalInternalStorageSize;
      return this;
    }

    public Builder setAvailableInternalStorageSize(Long availableInternalStorageSize) {
      this.availableInternalStorageSize = availableInternalStorageSize;
      return this;
    }

    public StorageInfo build() {
      return new StorageInfo(this);
    }
  }
}
