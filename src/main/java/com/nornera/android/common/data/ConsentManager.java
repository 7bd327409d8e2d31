/*
 * Declares the consent and opt-out contract that DefaultConsentManager implements. Read methods
 * report whether collection is enabled and why, and write methods change the user consent or one
 * of three opt-out flags (local, remote, SDK). In the implementation shown, each setter without a
 * notify flag delegates to its AndNotify variant with notify true.
 */
package com.nornera.android.common.data;

import com.nornera.android.common.ConsentState;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;
import java.util.Set;

public interface ConsentManager
{

  boolean isEnabled();
  Boolean getConsentAllowed();

  @ConsentStatus String getConsentStatus();
  Set<String> getConsentTypes();
  Map<String, ConsentState> getConsentStates(Set<String> consentTypeIds);

  UserConsent getConsentState();

  boolean isLocalOptOut();
  boolean isRemoteOptOut();
  boolean isSdkOptOut();

  void grantConsent(Set<String> types);
  void denyConsent(Set<String> types);

  void setSdkOptOut(boolean optOut);
  void setLocalOptOut(boolean optOut);
  void setConsentState(UserConsent userConsent);

  void setRemoteOptOut(boolean optOut);
  void setSdkOptOutAndNotify(boolean optOut, boolean notifyStateChanged);
  void setConsentStateAndNotify(UserConsent userConsent, boolean notifyStateChanged);
  void setRemoteOptOutAndNotify(boolean optOut, boolean notifyStateChanged);
  void register();

  /**
   * Marks strings returned by getConsentStatus; with SOURCE retention the compiler discards the
   * annotation, so it serves only source-level tooling.
   */
  @Retention(RetentionPolicy.SOURCE)
  @interface ConsentStatus {

    String GIVEN           = "given";
    String NOT_GIVEN       = "not_given";
    String NOT_GIVEN_REMOTE       = "not_given_remote";
    String NOT_GIVEN_SDK       = "not_given_sdk";
    String NOT_REQUIRED    = "not_required";
  }
}
