/*
 * Value object holding a consent state string, an ad tracking flag and a map of serializable
 * properties, with getters but no setters. Instances come only from the nested Builder, whose
 * build passes itself to the private constructor. equals and hashCode both compare all three
 * fields, treating null as equal to null.
 */
package com.nornera.android.common.data;

import java.io.Serializable;
import java.util.HashMap;

public class Registration
{
  
  private String consentState;
  private boolean adTrackingEnabled;
  private HashMap<String, Serializable> properties;
  
  public String getConsentState()
  {
    return consentState;
  }
  
  public boolean isAdTrackingEnabled()
  {
    return adTrackingEnabled;
  }
  
  /**
   * Returns the same map the builder was given, so changes made through this reference also change
   * equals and hashCode results.
   */
  public HashMap<String, Serializable> getProperties()
  {
    return properties;
  }
  
  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    
    Registration that = (Registration) o;
    
    if (adTrackingEnabled != that.adTrackingEnabled) return false;
    // Null-safe string comparison: two null states are equal, and null against non-null is not.
    if (consentState != null ? !consentState.equals(that.consentState) : that.consentState != null)
      return false;
    return properties != null ? properties.equals(that.properties) : that.properties == null;
  }
  
  @Override
  public int hashCode()
  {
    // Combines the same three fields that equals uses, so equal objects hash equally. With a null
    // state, a false flag and a null map, every step gives 31 * 0 + 0, and the result is 0.
    int result = consentState != null ? consentState.hashCode() : 0;
    result = 31 * result + (adTrackingEnabled ? 1 : 0);
    result = 31 * result + (properties != null ? properties.hashCode() : 0);
    return result;
  }
  
  @Override
  public String toString()
  {
    return "Registration{" +
        "consentState='" + consentState + '\'' +
        ", adTrackingEnabled=" + adTrackingEnabled +
        ", properties=" + properties +
        '}';
  }
  
  private Registration(Builder builder)
  {
    this.consentState = builder.consentState;
    this.adTrackingEnabled = builder.adTrackingEnabled;
    // Keeps the builder's map reference rather than a copy.
    this.properties = builder.properties;
  }
  
  public static class Builder
  {
    private String consentState;
    /**
     * Stays false, as the other two fields stay null, when its setter is not called before build.
     */
    private boolean adTrackingEnabled;
    private HashMap<String, Serializable> properties;
    
    public Builder setConsentState(String consentState)
    {
      this.consentState = consentState;
      return this;
    }
    
    public Builder setAdTrackingEnabled(boolean adTrackingEnabled)
    {
      this.adTrackingEnabled = adTrackingEnabled;
      return this;
    }
    
    public Builder setProperties(HashMap<String, Serializable> properties)
    {
      this.properties = properties;
      return this;
    }
    
    /**
     * Each call returns a new Registration. All of them share the builder's current properties
     * map.
     */
    public Registration build()
    {
      return new Registration(this);
    }
  }
}
