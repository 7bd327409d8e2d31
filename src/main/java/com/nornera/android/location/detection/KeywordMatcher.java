/*
 * Reports whether any label id contains any keyword as a case-sensitive substring. Null labels
 * give false, but keywords must be non-null whenever labels are.
 */
package com.nornera.android.location.detection;

import java.util.List;
import java.util.Set;

/**
 * Utility class that handles keyword validation
 */
public class KeywordMatcher
{
  public static boolean hasMatchingKeyword(Set<Label> labels, List<String> keywords)
  {
    if (labels != null)
    {
      for (String category : keywords)
      {
        for (Label label : labels)
        {
          if (label.getId().contains(category))
          {
            return true;
          }
        }
      }
    }

    return false;
  }
}
