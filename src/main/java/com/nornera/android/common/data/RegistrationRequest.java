/*
 * Immutable pairing of a Registration with the version number it was sent under, compared by both
 * fields. hashCode folds the 64-bit version into 32 bits by XORing its high and low halves, the
 * same scheme Long.hashCode uses. It then combines that result with the registration hash using
 * the multiplier 31.
 */
package com.nornera.android.common.data;

public class RegistrationRequest
{
  private Registration        registration;
  private long version;

  public RegistrationRequest(Registration registration, long version)
  {
    this.registration = registration;
    this.version = version;
  }

  public Registration getRegistration()
  {
    return registration;
  }

  public long getVersion()
  {
    return version;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }

    RegistrationRequest that = (RegistrationRequest) o;
    // Equal registrations with different versions are different requests.
    if (this.version != that.version)
    {
      return false;
    }

    return registration != null ? registration.equals(that.registration) : that.registration == null;
  }

  @Override
  public int hashCode()
  {
    int result = registration != null ? registration.hashCode() : 0;
    result = 31 * result + (int) (this.version ^ (this.version >>> 32));
    return result;
  }

  @Override
  public String toString()
  {
    return "RegistrationRequest{" +
        "registration=" + registration +
        ", version=" + version +
        '}';
  }
}
