/*
 * Immutable event recording whether push notification permission is now enabled, compared and
 * hashed by that one flag.
 */
package com.nornera.android.common.data;

public class PushNotificationPermissionChanged implements BusEvent {

  private final boolean enabled;

  public PushNotificationPermissionChanged(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    PushNotificationPermissionChanged that = (PushNotificationPermissionChanged)o;

    return enabled == that.enabled;
  }

  @Override
  public int hashCode() {
    // Hash is 1 when enabled and 0 when disabled, so only two hash values can occur.
    return (enabled ? 1 : 0);
  }

  @Override
  public String toString() {
    return "PushNotificationPermissionChanged{" +
               "isEnabled=" + enabled +
               '}';
  }
}
