/*
 * Analytics event that reports a registration request. It copies ad tracking, consent state and
 * custom properties from the request's registration, plus the request version, into the event
 * property map under fixed keys. Instances come from the nested Builder, which carries the request
 * alongside the base builder's fields.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RegistrationEvent
    extends CommonEvent
{

  private RegistrationRequest request;

  public RegistrationEvent(Builder builder)
  {
    super(builder);
    this.request = builder.request;
  }

  @Override
  protected Map<String, Serializable> getProperties()
  {

    // Needs a request set on the builder, whose registration supplies three of the four values.
    Registration registration = request.getRegistration();

    Map<String, Serializable> map = new HashMap<>();
    MapUtils.put(map, "ad_tracking_enabled", registration.isAdTrackingEnabled());
    MapUtils.put(map, "consent_state", registration.getConsentState());
    MapUtils.put(map, "registration_version", request.getVersion());
    MapUtils.put(map, "properties", registration.getProperties());

    return map;
  }

  @Override
  protected String getEventType()
  {
    return "registration_event";
  }

  public static class Builder
      extends AnalyticsEvent.Builder
  {

    private RegistrationRequest request;

    public RegistrationEvent create()
    {
      return new RegistrationEvent(this);
    }

    @Override
    public Object build()
    {
      return getThis();
    }

    public Builder setRequest(RegistrationRequest request)
    {
      this.request = request;
      return this;
    }

    public Builder getThis()
    {
      return this;
    }
  }
}
