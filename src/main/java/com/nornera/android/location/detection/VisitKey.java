/*
 * Identifies a visit by its id and event type, for use as a map key or as a single string key.
 * Equality and hashing use exactly these two fields.
 */
package com.nornera.android.location.detection;

public class VisitKey {

  private String visitId;
  private String visitType;

  private VisitKey(String id, String type) {
    this.visitId = id;
    this.visitType = type;
  }

  public static VisitKey fromVisitEvent(Visit visit) {
    return new VisitKey(visit.getVisitId(), visit.getEventType());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    VisitKey visitKey = (VisitKey) o;

    if (visitId != null ? !visitId.equals(visitKey.visitId) : visitKey.visitId != null)
      return false;
    return visitType != null ? visitType.equals(visitKey.visitType) : visitKey.visitType == null;

  }

  @Override
  public int hashCode() {
    int result = visitId != null ? visitId.hashCode() : 0;
    result = 31 * result + (visitType != null ? visitType.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "VisitKey{" +
        "id='" + visitId + '\'' +
        ", type='" + visitType + '\'' +
        '}';
  }

  /**
   * Joins the two fields with a hyphen: id "a1" and type "localization" give "a1-localization",
   * and a null field prints as "null".
   */
  public String toKeyString() {
    return visitId + "-" + visitType;
  }
}
