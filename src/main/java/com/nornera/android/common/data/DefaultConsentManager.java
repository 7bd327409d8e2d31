/*
 * Holds the user consent and three opt-out flags, and decides from them whether collection is
 * enabled: remote opt-out off, SDK opt-out off, and consent not marked as not given. Every setter
 * with notify on compares the enabled value before and after its change and publishes
 * PrivacyConsentChangedEvent only when that value flips. Consent changes also publish
 * ConsentsChangedEvent when the new consent differs from the old one. The remote opt-out and
 * consent types follow config events only after register() has been called. isEnabled and
 * getConsentStatus dereference the consent state, so Builder must be given a non-null one.
 */
package com.nornera.android.common.data;

import com.nornera.android.common.ConsentState;
import com.nornera.android.common.core.CommonModules;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class DefaultConsentManager implements ConsentManager
{

  /**
   * Each flag and the consent sit in their own atomic holder, so each single read or write is
   * atomic, but reading all four together is not one snapshot.
   */
  private AtomicReference<UserConsent> consentState;
  private AtomicBoolean remoteOptOut;
  private AtomicBoolean localOptOut;
  private AtomicBoolean sdkOptOut;
  private EventBus eventBus;
  /**
   * Replaced wholesale by the config handler, so callers of getConsentTypes may see a different
   * set after any config event.
   */
  private Set<String> consentTypes;

  /**
   * Persistent store for consent: setConsentStateAndNotify writes through to it, and grantConsent,
   * denyConsent and getConsentStates read consent from it rather than from consentState.
   */
  private final SdkOptionsManager settings;

  private DefaultConsentManager(Builder builder)
  {
    consentState = new AtomicReference<>(builder.consentState);
    remoteOptOut = new AtomicBoolean(builder.remoteOptOut);
    localOptOut = new AtomicBoolean(builder.localOptOut);
    sdkOptOut = new AtomicBoolean(builder.sdkOptOut);
    eventBus = builder.eventBus;
    consentTypes = builder.consentTypes;
    settings = builder.settings;

    // Built here, but it receives nothing until register() subscribes it to the bus; each config
    // event sets remote opt-out with notification on and then replaces consentTypes.
    settingsSubscription = new EventSubscription<>(
        CommonModules.MAIN, ConsentManager.class.getName(), new EventHandler<CommonSdkConfigEvent>()
    {
      @Override
      public void handle(CommonSdkConfigEvent event)
      {
        PrivacyConfig privacyConfig = event.getCommonSdkConfig().getPrivacyConfig();
        setRemoteOptOut(privacyConfig.isOptOut());
        Set<String> countryCodes = privacyConfig.getCountryCodes();
        // The privacy config's country codes become the consent types; a null list falls back to
        // PrivacyConfig.DEFAULT_OPT_OUT_COUNTRIES.
        consentTypes = countryCodes != null ? countryCodes : PrivacyConfig.DEFAULT_OPT_OUT_COUNTRIES;
      }
    }
    );
  }

  EventSubscription<CommonSdkConfigEvent> settingsSubscription;

  /**
   * True only when local opt-out is set and the consent is still undefined; getConsentStatus
   * reports this case as NOT_GIVEN.
   */
  private Boolean hasExplicitConsent()
  {
    return isLocalOptOut() && consentState.get().isUndefined();
  }

  /**
   * Local opt-out plays no part here; only consent, remote opt-out and SDK opt-out decide the
   * result.
   */
  public boolean isEnabled()
  {
    boolean notAllowed = consentState.get().isNotGiven();
    boolean remoteOptOutValue = remoteOptOut.get();
    boolean sdkOptOutValue = sdkOptOut.get();
    return computeEnabled(notAllowed, remoteOptOutValue, sdkOptOutValue);
  }

  @Override
  public boolean isLocalOptOut()
  {
    return localOptOut.get();
  }

  /**
   * Looks only at the consent state and ignores every opt-out flag, so it can return true while
   * isEnabled returns false.
   */
  @Override
  public Boolean getConsentAllowed()
  {
    return !consentState.get().isNotGiven();
  }

  @Override
  public boolean isRemoteOptOut()
  {
    return remoteOptOut.get();
  }

  @Override
  public boolean isSdkOptOut()
  {
    return sdkOptOut.get();
  }

  @Override
  public Set<String> getConsentTypes()
  {
    return consentTypes;
  }

  @Override
  public UserConsent getConsentState()
  {
    return consentState.get();
  }

  /**
   * Checks in a fixed priority: remote opt-out, SDK opt-out, given consent, then denial or local
   * opt-out with undefined consent, else NOT_REQUIRED. For example, both opt-outs set gives
   * NOT_GIVEN_REMOTE, and given consent with SDK opt-out set gives NOT_GIVEN_SDK.
   */
  public String getConsentStatus(){

    String status;
    if(isRemoteOptOut())
    {
      status = ConsentStatus.NOT_GIVEN_REMOTE;
    }
    else if(isSdkOptOut()){
      status = ConsentStatus.NOT_GIVEN_SDK;
    }
    else if(consentState.get().hasGivenConsent())
    {
      status = ConsentStatus.GIVEN;
    }
    else if (consentState.get().hasDenied() || hasExplicitConsent())
    {
      status = ConsentStatus.NOT_GIVEN;
    }
    else
    {
      status = ConsentStatus.NOT_REQUIRED;
    }
    return status;
  }

  private void dispatchConsentChanged(boolean newEnabledState){
    eventBus.publish(new PrivacyConsentChangedEvent(newEnabledState));
  }

  @Override
  public void register()
  {
    // Without an event bus the config subscription is never attached, so remote opt-out then
    // changes only through direct setter calls.
    if(eventBus != null)
    {
      eventBus.subscribe(CommonSdkConfigEvent.class, settingsSubscription);
    }
  }

  @Override
  public void setSdkOptOut(boolean newOptOutState)
  {
    setSdkOptOutAndNotify(newOptOutState, true);
  }

  /**
   * Stores the flag without any event; it changes getConsentStatus but not isEnabled, so no
   * enabled flip can follow from it.
   */
  @Override
  public void setLocalOptOut(boolean newOptOutState)
  {
    localOptOut.set(newOptOutState);
  }

  /**
   * Starts from the consent persisted in settings, not from consentState, marks the given types
   * with status given_explicit, and applies the result with notification on.
   */
  @Override
  public void grantConsent(Set<String> consentTypes){
    setConsentState(UserConsent.updateConsentTypes(settings.getConsent(), consentTypes, "given_explicit"));
  }


  @Override
  public void denyConsent(Set<String> consentTypes){
    setConsentState(UserConsent.updateConsentTypes(settings.getConsent(), consentTypes, "denied"));
  }

  @Override
  public void setConsentState(UserConsent userConsent){
    setConsentStateAndNotify(userConsent, true);
  }

  @Override
  public void setRemoteOptOut(boolean newOptOutState)
  {
    setRemoteOptOutAndNotify(newOptOutState, true);
  }

  /**
   * Order matters here: the old enabled value is read first, then the new consent is persisted and
   * swapped in. With notify false, the value is still persisted and applied, only the events are
   * skipped.
   */
  public void setConsentStateAndNotify(UserConsent userConsent, boolean notify){

    boolean wasEnabled = isEnabled();
    settings.setConsent(userConsent);
    UserConsent previousConsent = consentState.getAndSet(userConsent);
    // Recomputed from the stored flags. For example, with both opt-outs off, consent turning
    // not-given moves enabled from true to false, and PrivacyConsentChangedEvent(false) is
    // published.
    boolean newEnabledState = computeEnabled(consentState.get().isNotGiven(), remoteOptOut.get(), sdkOptOut.get());
    boolean sameAs = userConsent.isSameAs(previousConsent);
    if(notify){
      if (wasEnabled != newEnabledState)
      {
        dispatchConsentChanged(newEnabledState);
      }
      // ConsentsChangedEvent goes out whenever the items differ, even if the enabled value stayed
      // the same.
      if(!sameAs)
      {
        eventBus.publish(new ConsentsChangedEvent(consentState.get()));
      }
    }
  }

  @Override
  public void setSdkOptOutAndNotify(boolean newOptOutState, boolean notify)
  {
    boolean wasEnabled = isEnabled();
    boolean newEnabledState = computeEnabled(consentState.get().isNotGiven(), remoteOptOut.get(), newOptOutState);
    sdkOptOut.set(newOptOutState);
    if (wasEnabled != newEnabledState && notify)
    {
      dispatchConsentChanged(newEnabledState);
    }
  }

  @Override
  public void setRemoteOptOutAndNotify(boolean newOptOutState, boolean notify)
  {
    boolean wasEnabled = isEnabled();
    boolean newEnabledState = computeEnabled(consentState.get().isNotGiven(), newOptOutState, sdkOptOut.get());
    remoteOptOut.set(newOptOutState);
    if (wasEnabled != newEnabledState && notify)
    {
      dispatchConsentChanged(newEnabledState);
    }
  }

  /**
   * Reads items from the consent persisted in settings, so a requested type with no item is absent
   * from the map rather than mapped to UNDEFINED. given_explicit maps to GIVEN, denied to DENIED,
   * and any other status to UNDEFINED.
   */
  public Map<String, ConsentState> getConsentStates(Set<String> consentTypeIds){

    HashMap<String, ConsentState> states = new HashMap<String, ConsentState>();
    Set<UserConsentItem> consentItems = settings.getConsent().getConsentItems();
    for(UserConsentItem item : consentItems)
    {
      if(consentTypeIds.contains(item.getType()))
      {
        String status = item.getStatus();
        if(status.equals("given_explicit"))
        {
          states.put(item.getType(), ConsentState.GIVEN);
        }
        else if (status.equals("denied"))
        {
          states.put(item.getType(), ConsentState.DENIED);
        }
        else
        {
          states.put(item.getType(), ConsentState.UNDEFINED);
        }
      }
    }
    return states;
  }

  private boolean computeEnabled(boolean notAllowed, boolean remoteOptOutValue, boolean sdkOptOutValue)
  {
    return !remoteOptOutValue && !sdkOptOutValue && !notAllowed;
  }

  /**
   * Defaults are false for all three opt-outs and null for consent, settings, bus and types.
   */
  public static class Builder
  {
    private UserConsent consentState = null;
    private boolean remoteOptOut = false;
    private boolean localOptOut = false;
    private boolean sdkOptOut = false;
    private EventBus eventBus;
    private Set<String> consentTypes;
    private SdkOptionsManager settings = null;

    public Builder setConsentState(UserConsent state)
    {
      this.consentState = state;
      return this;
    }

    public Builder setRemoteOptOut(boolean remoteOptOut)
    {
      this.remoteOptOut = remoteOptOut;
      return this;
    }

    public Builder setLocalOptOut(boolean localOptOut)
    {
      this.localOptOut = localOptOut;
      return this;
    }

    public Builder setSdkOptOut(boolean optOut)
    {
      this.sdkOptOut = optOut;
      return this;
    }

    public Builder setEventBus(EventBus eventBus)
    {
      this.eventBus = eventBus;
      return this;
    }

    public Builder setConsentTypes(Set<String> consentTypes)
    {
      this.consentTypes = consentTypes;
      return this;
    }

    public Builder setSettings(SdkOptionsManager settings)
    {
      this.settings = settings;
      return this;
    }

    public DefaultConsentManager build()
    {
      return new DefaultConsentManager(this);
    }
  }
}
