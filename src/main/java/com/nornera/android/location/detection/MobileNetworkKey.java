/*
 * Identifies a cell by cell id, area code, mcc and mnc, with value-based equals and hashCode so it
 * can key the maps CellScorer builds. Signal strength is not part of the key, so the same cell
 * seen at different strengths matches across scans.
 */
package com.nornera.android.location.detection;

public class MobileNetworkKey {

  private int cellId;

  private int areaCode;

  private int mcc;

  private int mnc;

  /**
   * Copies only the four identifiers; other fields of the info do not affect equality.
   */
  public static MobileNetworkKey keyOf(MobileNetworkInfo mobileNetworkInfo) {
    return new Builder().setCellId(mobileNetworkInfo.getCellId())
        .setAreaCode(mobileNetworkInfo.getAreaCode())
        .setMcc(mobileNetworkInfo.getMcc())
        .setMnc(mobileNetworkInfo.getMnc())
        .build();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    MobileNetworkKey that = (MobileNetworkKey) o;

    if (cellId != that.cellId) {
      return false;
    }
    if (areaCode != that.areaCode) {
      return false;
    }
    if (mcc != that.mcc) {
      return false;
    }
    return mnc == that.mnc;
  }

  @Override
  public int hashCode() {
    // Mixes all four fields with the multiply-by-31 scheme. Int overflow simply wraps, and equal
    // keys still hash alike.
    int result = cellId;
    result = 31 * result + areaCode;
    result = 31 * result + mcc;
    result = 31 * result + mnc;
    return result;
  }

  private MobileNetworkKey(Builder builder) {
    cellId = builder.cellId;
    areaCode = builder.areaCode;
    mcc = builder.mcc;
    mnc = builder.mnc;
  }

  /**
   * Any setter left uncalled leaves its field at 0.
   */
  public static class Builder {

    private int cellId;

    private int areaCode;

    private int mcc;

    private int mnc;

    public Builder setCellId(int cellId) {
      this.cellId = cellId;
      return this;
    }

    public Builder setAreaCode(int areaCode) {
      this.areaCode = areaCode;
      return this;
    }

    public Builder setMcc(int mcc) {
      this.mcc = mcc;
      return this;
    }

    public Builder setMnc(int mnc) {
      this.mnc = mnc;
      return this;
    }

    public MobileNetworkKey build() {
      return new MobileNetworkKey(this);
    }
  }

  @Override
  public String toString() {
    return "MobileNetworkKey{" +
        "cellId=" + cellId +
        ", areaCode=" + areaCode +
        ", mcc=" + mcc +
        ", mnc=" + mnc +
        '}';
  }
}
