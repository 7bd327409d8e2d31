/*
 * Maps an accuracy descriptor to a level. "HIGH" gives 2 and "MEDIUM" gives 1. "LOW", null or any
 * other string gives 0, and matching is case-sensitive.
 */
package com.nornera.android.location.detection;

public class AccuracyParser
{
  public static int parseAccuracy(String accuracyDescriptor)
  {
    if (accuracyDescriptor != null)
    {
      switch (accuracyDescriptor)
      {
        case "HIGH":
          return 2;
        case "MEDIUM":
          return 1;
        case "LOW":
          return 0;
        default:
          return 0;
      }
    }

    return 0;
  }
}
