/*
 * Turns Google Play services activity intents into this SDK's activity values, and builds
 * transition requests in the other direction. Each parse method first checks the context with
 * ContextUtils. It then rebuilds an Intent from the raw action and extras, lets the Play services
 * extractor read it, and narrows every activity type through mapActivityType, which keeps the
 * known DetectedActivity values and folds anything else into UNKNOWN. toTransitions converts a set
 * of SDK transitions into ActivityTransition objects for a transition request. The class holds no
 * state, so its methods can be called in any order.
 */
package com.nornera.android.location.detection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.nornera.android.core.private_.TimeSource;
import com.nornera.android.core.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Class to parse results from Activity Recognition and Activity Transition APIs.
 * The SDK activity types share the values of {@link DetectedActivity}.
 */
public class ActivityResultParser {

  /**
   * Extracts an activity recognition result and parses it.
   *
   * @param context The context
   * @param action The intent action
   * @param extras The intent extras
   * @return The activity recognition result
   */
  public SdkDetectedActivity parseActivityRecognition(Context context, String action, Bundle extras) {
    // An unavailable context short-circuits to null, the same result as an intent that carries no
    // recognition data.
    if (ContextUtils.isAvailable(context)) {
      ActivityRecognitionResult result = extractActivityResult(action, extras);
      if (result != null) {
        // Only the most probable activity is kept; its confidence passes through unchanged while
        // its type is mapped.
        DetectedActivity gmsActivity = result.getMostProbableActivity();
        int mappedType = mapActivityType(context, gmsActivity.getType());
        return new SdkDetectedActivity(mappedType, gmsActivity.getConfidence());
      }
    }
    return null;
  }

  /**
   * The extractor works on an Intent, so the action and extras are repacked into a fresh one; null
   * extras leave an intent with only the action, and parseActivityRecognition treats a null return
   * as no data.
   */
  ActivityRecognitionResult extractActivityResult(String action, Bundle extras) {
    Intent intent = new Intent(action);
    if (extras != null) {
      intent.putExtras(extras);
    }
    return ActivityRecognitionResult.extractResult(intent);
  }

  /**
   * Same repacking as extractActivityResult, for the transition extractor; parseTransitionResult
   * checks the returned result for null.
   */
  ActivityTransitionResult extractTransitionResult(String action,
      Bundle extras) {
    Intent intent = new Intent(action);
    if (extras != null) {
      intent.putExtras(extras);
    }
    return ActivityTransitionResult.extractResult(intent);
  }

  /**
   * Builds one ActivityTransition per entry, in the set's iteration order; an empty set yields an
   * empty list.
   */
  public List<ActivityTransition> toTransitions(Set<SdkActivityTransition> activityTransitions) {
    List<ActivityTransition> result = new ArrayList<ActivityTransition>();
    for (SdkActivityTransition activityTransition : activityTransitions) {
      result.add(new ActivityTransition.Builder()
          .setActivityType(toSdkActivityType(activityTransition.getActivityType()))
          .setActivityTransition(toTransitionType(activityTransition.getTransitionType()))
          .build());
    }
    return result;
  }

  public SdkActivityTransitionEvent parseTransitionResult(
      Context context, TimeSource timeSource, String action, Bundle extras) {
    if (ContextUtils.isAvailable(context)) {
      ActivityTransitionResult result = extractTransitionResult(action, extras);
      if (result != null) {
        int previousType = DetectedActivity.UNKNOWN;
        int currentType = DetectedActivity.UNKNOWN;
        // Later events overwrite earlier ones of the same kind: for events [EXIT WALKING, ENTER
        // STILL] the result is previous WALKING and current STILL, and a side that never appears
        // stays UNKNOWN.
        for (ActivityTransitionEvent event : result.getTransitionEvents()) {
          if (event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_EXIT) {
            previousType = mapActivityType(context, event.getActivityType());
          } else if (event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
            currentType = mapActivityType(context, event.getActivityType());
          }
        }
        // The timestamp comes from the supplied TimeSource at parse time, not from the transition
        // events themselves.
        return new SdkActivityTransitionEvent.Builder()
            .setPreviousType(previousType)
            .setCurrentType(currentType)
            .setTimestamp(timeSource.getCurrentTimeMillis())
            .build();
      }
    }
    return null;
  }

  private int mapActivityType(Context context, int gmsType) {
    // Returns UNKNOWN when the context is unavailable, so both parse paths fall back to UNKNOWN
    // instead of failing.
    if (ContextUtils.isAvailable(context)) {
      // Known types map to themselves and any other integer becomes UNKNOWN, so callers only ever
      // see this fixed set of values.
      switch (gmsType) {
        case DetectedActivity.IN_VEHICLE:
          return DetectedActivity.IN_VEHICLE;

        case DetectedActivity.ON_BICYCLE:
          return DetectedActivity.ON_BICYCLE;

        case DetectedActivity.ON_FOOT:
          return DetectedActivity.ON_FOOT;

        case DetectedActivity.STILL:
          return DetectedActivity.STILL;

        case DetectedActivity.TILTING:
          return DetectedActivity.TILTING;

        case DetectedActivity.WALKING:
          return DetectedActivity.WALKING;

        case DetectedActivity.RUNNING:
          return DetectedActivity.RUNNING;

        case DetectedActivity.UNKNOWN:
          return DetectedActivity.UNKNOWN;

        default:
          return DetectedActivity.UNKNOWN;
      }
    }
    return DetectedActivity.UNKNOWN;
  }

  /**
   * Same narrowing as mapActivityType but without the context check; toTransitions uses it when
   * building transition requests.
   */
  private int toSdkActivityType(int gmsActivityType) {
    switch (gmsActivityType) {
      case DetectedActivity.STILL:
        return DetectedActivity.STILL;
      case DetectedActivity.ON_FOOT:
        return DetectedActivity.ON_FOOT;
      case DetectedActivity.WALKING:
        return DetectedActivity.WALKING;
      case DetectedActivity.IN_VEHICLE:
        return DetectedActivity.IN_VEHICLE;
      case DetectedActivity.ON_BICYCLE:
        return DetectedActivity.ON_BICYCLE;
      case DetectedActivity.RUNNING:
        return DetectedActivity.RUNNING;
      case DetectedActivity.TILTING:
        return DetectedActivity.TILTING;
      case DetectedActivity.UNKNOWN:
      default:
        return DetectedActivity.UNKNOWN;
    }
  }

  /**
   * An input of 0 becomes ENTER, and every other value, not only 1, becomes EXIT.
   */
  private int toTransitionType(int gmsTransition) {
    switch (gmsTransition) {
      case 0:
        return ActivityTransition.ACTIVITY_TRANSITION_ENTER;
      case 1:
      default:
        return ActivityTransition.ACTIVITY_TRANSITION_EXIT;
    }
  }
}
