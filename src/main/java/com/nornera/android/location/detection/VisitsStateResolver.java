package com.nornera.android.location.detection;

/**
 * Resolves the activity state based on the received values.
 */
public interface VisitsStateResolver
{

  /**
   * Resolves the new activity state based on the received parameters.
   */
  StateTransitionEvent resolve(StateTransitionEvent transition, EventContext next);

  /**
   * Checks if the two fingerprints can be considered the same.
   */
  boolean matches(EventContext left, EventContext right);
}
