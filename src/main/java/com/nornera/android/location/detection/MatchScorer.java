/*
 * Compares a past event with the current one, returning a MatchResult.
 */
package com.nornera.android.location.detection;

public interface MatchScorer {

  MatchResult score(EventContext pastEvent, EventContext currentEvent);
}
