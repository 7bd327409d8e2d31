package com.nornera.android.location;

import android.location.Address;

import com.nornera.android.core.annotations.ApiAccess;

import java.util.Map;

/**
 * A CheckIn represents a visit to a place that you want to report. It holds the place id,
 * the place name, an optional address and optional custom extras.
 */
@ApiAccess
public class CheckIn
{
  /**
   * No field is checked on build, so any of them, including place id and name, may be null.
   */
  private String placeName;
  private String placeId;
  private Map<String, String> extras;
  private Address address;

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    CheckIn that = (CheckIn) o;

    // Each field is compared with null equal only to null, and all four must match, including the
    // extras map and address.
    if (placeName != null ? !placeName.equals(that.placeName) : that.placeName != null)
      return false;
    if (placeId != null ? !placeId.equals(that.placeId) : that.placeId != null)
      return false;
    if (extras != null ? !extras.equals(that.extras) : that.extras != null)
      return false;
    return !(address != null ? !address.equals(that.address) : that.address != null);

  }

  /**
   * @return Address associated with the check-in
   */
  public Address getAddress()
  {
    return address;
  }

  /**
   * @return Extras associated with the check-in
   */
  public Map<String, String> getExtras()
  {
    // The map set on the builder is returned as is, so changes to it by the caller show up here
    // and in equals and hashCode.
    return extras;
  }

  /**
   * @return Place id of the check-in
   */
  public String getPlaceId()
  {
    return placeId;
  }

  /**
   * @return Place name of the check-in
   */
  public String getPlaceName()
  {
    return placeName;
  }

  @Override
  public int hashCode()
  {
    // Uses the same four fields as equals, with null counted as 0, so equal check-ins hash alike.
    int result = placeName != null ? placeName.hashCode() : 0;
    result = 31 * result + (placeId != null ? placeId.hashCode() : 0);
    result = 31 * result + (extras != null ? extras.hashCode() : 0);
    result = 31 * result + (address != null ? address.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return "InLocoCheckIn{" +
        "placeName='" + placeName + '\'' +
        ", placeId='" + placeId + '\'' +
        ", extras=" + extras +
        ", address=" + address +
        '}';
  }

  /**
   * Stores references from the builder; extras and address are shared with whoever passed them in.
   */
  private CheckIn(Builder builder)
  {
    this.placeName = builder.placeName;
    this.placeId = builder.placeId;
    this.extras = builder.extras;
    this.address = builder.address;
  }

  /**
   * Builder for check-ins
   */
  @ApiAccess
  public static class Builder
  {
    private String placeName;
    private String placeId;
    private Map<String, String> extras;
    private Address address;

    /**
     * @param address place address
     * @return Builder
     */
    public Builder address(Address address)
    {
      this.address = address;
      return this;
    }

    /**
     * @return CheckIn
     */
    public CheckIn build()
    {
      // Builds with no validation, so an empty check-in is allowed here; registerCheckIn only
      // rejects a null CheckIn.
      return new CheckIn(this);
    }

    /**
     * @param extras Custom extras of the check-in
     * @return Builder
     */
    public Builder extras(Map<String, String> extras)
    {
      this.extras = extras;
      return this;
    }

    /**
     * @param placeId A unique ID for the place being visited
     * @return Builder
     */
    public Builder placeId(String placeId)
    {
      this.placeId = placeId;
      return this;
    }

    /**
     * @param placeName A human readable name for the place being visited
     * @return Builder
     */
    public Builder placeName(String placeName)
    {
      this.placeName = placeName;
      return this;
    }
  }
}
