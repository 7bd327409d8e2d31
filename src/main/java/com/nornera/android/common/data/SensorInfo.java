/*
 * Holds a sensor's name and vendor as plain strings, with equality and hashing based on both
 * values, either of which may be null.
 */
package com.nornera.android.common.data;

public class SensorInfo {

  /**
   * Fields are never reassigned after construction, though they are not declared final.
   */
  private String name;
  private String vendor;

  public SensorInfo(String name, String vendor) {
    this.name = name;
    this.vendor = vendor;
  }

  public String getName() {
    return name;
  }

  public String getVendor() {
    return vendor;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    SensorInfo that = (SensorInfo) o;

    if (name != null ? !name.equals(that.name) : that.name != null) return false;
    return vendor != null ? vendor.equals(that.vendor) : that.vendor == null;
  }

  @Override
  public int hashCode() {
    // Null parts hash to 0, in step with equals, which treats two nulls as equal.
    int result = name != null ? name.hashCode() : 0;
    result = 31 * result + (vendor != null ? vendor.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "SensorInfo{" +
        "name='" + name + '\'' +
        ", vendor='" + vendor + '\'' +
        '}';
  }
}
