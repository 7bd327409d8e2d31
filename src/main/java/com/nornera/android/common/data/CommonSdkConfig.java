/*
 * Groups eight configuration sections that are built through CommonSdkConfigBuilder. The
 * constructor replaces any section left null with a default-constructed one, so the getters never
 * return null. The static eventConfigs map holds default settings per event name. Each
 * construction merges those defaults into the events section, adding only the names that are
 * missing. toBuilder starts a builder with the current sections so a changed copy can be built,
 * and equals and hashCode compare all eight sections.
 */
package com.nornera.android.common.data;

import java.util.HashMap;
import java.util.Map;

public class CommonSdkConfig
{
  private EventsConfig eventsConfig;
  private EventsConfig criticalEventsConfig;
  private EventsConfig errorNotifierConfig;
  private ConfigHandlerConfig configHandlerConfig;
  private PrivacyConfig privacyConfig;
  private CoreConfig coreConfig;
  private UserSessionConfig userSessionConfig;
  private DeviceInfoConfig deviceInfoConfig;

  public EventsConfig getEventsConfig()
  {
    return eventsConfig;
  }

  public EventsConfig getCriticalEventsConfig()
  {
    return criticalEventsConfig;
  }

  public EventsConfig getErrorNotifierConfig()
  {
    return errorNotifierConfig;
  }

  public ConfigHandlerConfig getConfigHandlerConfig()
  {
    return configHandlerConfig;
  }

  public PrivacyConfig getPrivacyConfig()
  {
    return privacyConfig;
  }

  public CoreConfig getCoreConfig()
  {
    return coreConfig;
  }

  public UserSessionConfig getUserSessionConfig()
  {
    return userSessionConfig;
  }

  public DeviceInfoConfig getDeviceInfoConfig()
  {
    return deviceInfoConfig;
  }

  @Override
  public boolean equals( Object o )
  {
    if( this == o )
      return true;
    if( o == null || getClass() != o.getClass() )
      return false;

    CommonSdkConfig that = ( CommonSdkConfig ) o;

    // Requires the exact same class; each section is compared with its own equals, and two null
    // sections count as equal.
    if( eventsConfig != null ? !eventsConfig.equals( that.eventsConfig ) : that.eventsConfig != null )
      return false;
    if( criticalEventsConfig != null ? !criticalEventsConfig.equals( that.criticalEventsConfig ) : that.criticalEventsConfig != null )
      return false;
    if( errorNotifierConfig != null ? !errorNotifierConfig.equals( that.errorNotifierConfig ) : that.errorNotifierConfig != null )
      return false;
    if( configHandlerConfig != null ? !configHandlerConfig.equals( that.configHandlerConfig ) : that.configHandlerConfig != null )
      return false;
    if( privacyConfig != null ? !privacyConfig.equals( that.privacyConfig ) : that.privacyConfig != null )
      return false;
    if( coreConfig != null ? !coreConfig.equals( that.coreConfig ) : that.coreConfig != null )
      return false;
    if( userSessionConfig != null ? !userSessionConfig.equals( that.userSessionConfig ) : that.userSessionConfig != null )
      return false;
    return deviceInfoConfig != null ? deviceInfoConfig.equals( that.deviceInfoConfig ) : that.deviceInfoConfig == null;

  }

  @Override
  public int hashCode()
  {
    int result = eventsConfig != null ? eventsConfig.hashCode() : 0;
    result = 31 * result + ( criticalEventsConfig != null ? criticalEventsConfig.hashCode() : 0 );
    result = 31 * result + ( errorNotifierConfig != null ? errorNotifierConfig.hashCode() : 0 );
    result = 31 * result + ( configHandlerConfig != null ? configHandlerConfig.hashCode() : 0 );
    result = 31 * result + ( privacyConfig != null ? privacyConfig.hashCode() : 0 );
    result = 31 * result + ( coreConfig != null ? coreConfig.hashCode() : 0 );
    result = 31 * result + ( userSessionConfig != null ? userSessionConfig.hashCode() : 0 );
    result = 31 * result + ( deviceInfoConfig != null ? deviceInfoConfig.hashCode() : 0 );
    return result;
  }

  /**
   * The builder receives the same section objects rather than copies, so building from it
   * unchanged gives an equal config that shares those sections.
   */
  public CommonSdkConfigBuilder toBuilder()
  {
    return new CommonSdkConfigBuilder()
        .setEventsConfig( eventsConfig )
        .setCriticalEventsConfig( criticalEventsConfig )
        .setErrorNotifierConfig( errorNotifierConfig )
        .setConfigHandlerConfig( configHandlerConfig )
        .setPrivacyConfig( privacyConfig )
        .setCoreConfig( coreConfig )
        .setUserSessionConfig( userSessionConfig )
        .setDeviceInfoConfig( deviceInfoConfig );
  }

  @Override
  public String toString()
  {
    return "CommonSdkConfig{" +
        "eventsConfig=" + eventsConfig +
        ", criticalEventsConfig=" + criticalEventsConfig +
        ", erroNotifierConfig=" + errorNotifierConfig +
        ", configHandlerConfig=" + configHandlerConfig +
        ", privacyConfig=" + privacyConfig +
        ", coreConfig=" + coreConfig +
        ", userSessionConfig=" + userSessionConfig +
        ", deviceInfoConfig=" + deviceInfoConfig +
        '}';
  }

  /**
   * Public, static and mutable. Changes to it affect only configs constructed afterwards, and the
   * same EventConfig instances are placed into every config's events map.
   */
  public static final Map<String, EventConfig> eventConfigs = new HashMap<>();

  /**
   * Registers defaults for six event names; any field a builder call does not set keeps
   * EventConfigBuilder's own default.
   */
  static
  {

    eventConfigs.put( "privacy_event", new EventConfig.EventConfigBuilder()
        .setRealTime( true )
        .setForced( true )
        .build() );

    eventConfigs.put( "custom_event", new EventConfig.EventConfigBuilder()
        .setForced( true )
        .build() );

    eventConfigs.put( "storage_operation_event", new EventConfig.EventConfigBuilder()
        .setPriority( 4 )
        .build() );

    eventConfigs.put( "backup_detection_event", new EventConfig.EventConfigBuilder()
        .setForced( true )
        .build() );

    eventConfigs.put( "irregularity_event", new EventConfig.EventConfigBuilder()
        .setRealTime( true )
        .setPriority( 1 )
        .build() );


    eventConfigs.put( "app_open_event", new EventConfig.EventConfigBuilder()
        .setRealTime( true )
        .setCritical( true )
        .setPriority( 1 )
        .build() );
  }

  /**
   * A null section falls back to its no-argument constructor; for example, a builder with only a
   * PrivacyConfig set still yields seven default sections.
   */
  private CommonSdkConfig( CommonSdkConfigBuilder builder )
  {
    this.eventsConfig = builder.eventsConfig != null ? builder.eventsConfig : new EventsConfig();
    this.criticalEventsConfig = builder.criticalEventsConfig != null ? builder.criticalEventsConfig : new EventsConfig();
    this.errorNotifierConfig = builder.errorNotifierConfig != null ? builder.errorNotifierConfig : new EventsConfig();
    this.configHandlerConfig = builder.configHandlerConfig != null ? builder.configHandlerConfig : new ConfigHandlerConfig();
    this.privacyConfig = builder.privacyConfig != null ? builder.privacyConfig : new PrivacyConfig();
    this.coreConfig = builder.coreConfig != null ? builder.coreConfig : new CoreConfig();
    this.userSessionConfig = builder.userSessionConfig != null ? builder.userSessionConfig : new UserSessionConfig();
    this.deviceInfoConfig = builder.deviceInfoConfig != null ? builder.deviceInfoConfig : new DeviceInfoConfig();

    // The merge writes into the map that getEventConfigs returns rather than into a new map.
    Map<String, EventConfig> eventConfigs = this.eventsConfig.getEventConfigs();
    for(Map.Entry<String, EventConfig> pair : CommonSdkConfig.eventConfigs.entrySet() )
    {
      // Existing entries win. If the events section already holds "custom_event", that value is
      // kept, while a missing "privacy_event" gets the default with realTime and forced set.
      if( !eventConfigs.containsKey( pair.getKey() ))
      {
        eventConfigs.put( pair.getKey(), pair.getValue() );
      }
    }
  }

  /**
   * Every setter stores the reference it is given and returns the builder for chaining; unset
   * sections become defaults in build.
   */
  public static class CommonSdkConfigBuilder
  {
    private EventsConfig eventsConfig;
    private EventsConfig criticalEventsConfig;
    private EventsConfig errorNotifierConfig;
    private ConfigHandlerConfig configHandlerConfig;
    private PrivacyConfig privacyConfig;
    private CoreConfig coreConfig;
    private UserSessionConfig userSessionConfig;
    private DeviceInfoConfig deviceInfoConfig;

    public CommonSdkConfigBuilder setEventsConfig( EventsConfig eventsConfig )
    {
      this.eventsConfig = eventsConfig;
      return this;
    }

    public CommonSdkConfigBuilder setCriticalEventsConfig( EventsConfig criticalEventsConfig )
    {
      this.criticalEventsConfig = criticalEventsConfig;
      return this;
    }

    public CommonSdkConfigBuilder setErrorNotifierConfig( EventsConfig erroNotifierConfig )
    {
      this.errorNotifierConfig = erroNotifierConfig;
      return this;
    }

    public CommonSdkConfigBuilder setConfigHandlerConfig( ConfigHandlerConfig configHandlerConfig )
    {
      this.configHandlerConfig = configHandlerConfig;
      return this;
    }

    public CommonSdkConfigBuilder setPrivacyConfig( PrivacyConfig privacyConfig )
    {
      this.privacyConfig = privacyConfig;
      return this;
    }

    public CommonSdkConfigBuilder setCoreConfig( CoreConfig coreConfig )
    {
      this.coreConfig = coreConfig;
      return this;
    }

    public CommonSdkConfigBuilder setUserSessionConfig( UserSessionConfig userSessionConfig )
    {
      this.userSessionConfig = userSessionConfig;
      return this;
    }

    public CommonSdkConfigBuilder setDeviceInfoConfig( DeviceInfoConfig deviceInfoConfig )
    {
      this.deviceInfoConfig = deviceInfoConfig;
      return this;
    }

    public CommonSdkConfig build()
    {
      return new CommonSdkConfig( this );
    }


  }
}
