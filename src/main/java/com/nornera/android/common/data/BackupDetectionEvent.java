/*
 * Carries the outcome of a backup check as a value: a state string, two optional timestamps and an
 * optional error. The constructor is private, so events are built only through the nested builder;
 * noneEvent and errorEvent preset the state to "none" or "error". equals, hashCode and toString
 * cover all four fields and treat null fields as values.
 */
package com.nornera.android.common.data;

public class BackupDetectionEvent implements BusEvent
{
  private String state;
  private Long systemSavedTimestamp;
  private Long firstInstallTimestamp;
  private Throwable error;

  /**
   * The timestamps and the error stay null.
   */
  public static BackupDetectionEvent noneEvent()
  {
    return new BackupDetectionEvent.BackupDetectionEventBuilder()
        .setState( "none" )
        .build();
  }

  public static BackupDetectionEvent errorEvent( Throwable error )
  {
    return new BackupDetectionEvent.BackupDetectionEventBuilder()
        .setState( "error" )
        .setError( error )
        .build();
  }

  public static BackupDetectionEventBuilder builder()
  {
    return new BackupDetectionEventBuilder();
  }

  public String getState()
  {
    return state;
  }

  public Throwable getError()
  {
    return error;
  }

  public Long getFirstInstallTimestamp()
  {
    return firstInstallTimestamp;
  }

  @Override
  public boolean equals( Object o )
  {
    // Requires the exact same class, so an instance of a subclass never equals a
    // BackupDetectionEvent.
    if( this == o )
      return true;
    if( o == null || getClass() != o.getClass() )
      return false;

    BackupDetectionEvent that = ( BackupDetectionEvent ) o;

    if( state != null ? !state.equals( that.state ) : that.state != null )
      return false;
    if( firstInstallTimestamp != null ? !firstInstallTimestamp.equals( that.firstInstallTimestamp ) : that.firstInstallTimestamp != null )
      return false;
    if( systemSavedTimestamp != null ? !systemSavedTimestamp.equals( that.systemSavedTimestamp ) : that.systemSavedTimestamp != null )
      return false;
    // Throwable does not override equals, so two error events are equal only when they hold the
    // same exception object, even if the messages match.
    return error != null ? error.equals( that.error ) : that.error == null;

  }

  public Long getSystemSavedTimestamp()
  {
    return systemSavedTimestamp;
  }

  @Override
  public int hashCode()
  {
    // Combines the fields with the multiplier 31 and maps null to 0, which keeps it consistent
    // with equals.
    int result = state != null ? state.hashCode() : 0;
    result = 31 * result + ( firstInstallTimestamp != null ? firstInstallTimestamp.hashCode() : 0 );
    result = 31 * result + ( systemSavedTimestamp != null ? systemSavedTimestamp.hashCode() : 0 );
    result = 31 * result + ( error != null ? error.hashCode() : 0 );
    return result;
  }

  @Override
  public String toString()
  {
    return "BackupDetectionEvent{" +
        "state='" + state + '\'' +
        ", firstInstallTimestamp=" + firstInstallTimestamp +
        ", systemSavedTimestamp=" + systemSavedTimestamp +
        ", error=" + error +
        '}';
  }

  /**
   * Copies the builder's fields, so changing the builder after build does not affect events
   * already built.
   */
  private BackupDetectionEvent( BackupDetectionEventBuilder builder )
  {
    this.state = builder.state;
    this.error = builder.error;
    this.firstInstallTimestamp = builder.firstInstallTimestamp;
    this.systemSavedTimestamp = builder.systemSavedTimestamp;
  }

  /**
   * Unset fields stay null, and build does no validation, so the state itself may be null.
   */
  public static class BackupDetectionEventBuilder
  {
    private String state;
    private Long systemSavedTimestamp;
    private Long firstInstallTimestamp;
    private Throwable error;

    private BackupDetectionEventBuilder()
    {
    }

    public BackupDetectionEventBuilder setState( String state )
    {
      this.state = state;
      return this;
    }

    public BackupDetectionEventBuilder setSystemSavedTimestamp( Long systemSavedTimestamp )
    {
      this.systemSavedTimestamp = systemSavedTimestamp;
      return this;
    }

    public BackupDetectionEventBuilder setFirstInstallTimestamp( Long firstInstallTimestamp )
    {
      this.firstInstallTimestamp = firstInstallTimestamp;
      return this;
    }

    public BackupDetectionEventBuilder setError( Throwable error )
    {
      this.error = error;
      return this;
    }

    public BackupDetectionEvent build()
    {
      return new BackupDetectionEvent( this );
    }
  }
}
