package com.nornera.android.location.detection;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class MacAddressValidator
{
  private int minDistinctOctets;

  /**
   * Constructor that initializes an internal MacAddressValidator
   *
   * @param variety minimum number of distinct values required
   */
  public MacAddressValidator(int variety)
  {
    minDistinctOctets = variety;
  }

  /**
   * Evaluates if the string passed as argument is a valid mac address and if its hex digits
   * and the differences between consecutive digits have enough distinct values
   *
   * @param mac the mac address in string format
   * @return true if the mac address is valid and varied enough, false otherwise
   */
  public boolean hasEnoughVariety(String mac)
  {
    // validates the format
    if (!matchesMacFormat(mac))
    {
      return false;
    }

    // decode the hex digits
    int[] octets = new int[12];
    int j = 0;
    for (int i = 0; i < mac.length(); i++)
    {
      if (mac.charAt(i) == ':' ||
          mac.charAt(i) == '-')
      {
        continue;
      }
      char decoder = mac.charAt(i);
      boolean octetStart = i == 0 || mac.charAt(i - 1) == ':' || mac.charAt(i - 1) == '-';
      boolean octetEnd = i + 1 == mac.length() || mac.charAt(i + 1) == ':' || mac.charAt(i + 1) == '-';
      if (octetStart && octetEnd)
      {
        // a one-digit octet keeps a leading zero digit
        j++;
      }
      octets[j++] = Integer.parseInt(String.valueOf(decoder), 16);
    }

    // computes distribution
    if (countDistinct(octets) < minDistinctOctets)
    {
      return false;
    }

    // computes the differences between consecutive digits
    int[] timeDistances = new int[11];
    // The differences can be negative, from -15 to 15. For example, the digits 3 then 1 give -2.
    int timeDistance = octets[0];
    for (int i = 1; i < 12; i++)
    {
      timeDistances[i - 1] = octets[i] - timeDistance;
      timeDistance = octets[i];
    }

    // computes the differences distribution
    if (countDistinct(timeDistances) < minDistinctOctets)
    {
      return false;
    }

    return true;
  }

  /**
   * Validates if the string passed as an argument matches the format of a mac address
   *
   * @param mac the mac address in string format
   * @return true if the argument matches the mac address pattern, false otherwise
   */
  boolean matchesMacFormat(String mac)
  {
    // Accepts octets of one or two hex digits separated by ':' or '-', and allows the separators
    // to be mixed.
    Pattern macPattern = Pattern.compile("^([0-9A-Fa-f]{1,2}[:-]){5}([0-9A-Fa-f]{1,2})$");
    return mac != null &&
        macPattern.matcher(mac).matches();
  }

  /**
   * Counts all the unique values that are presented in the input array
   *
   * @param array an array of integers
   * @return count of all distinct items
   */
  private int countDistinct(int[] array)
  {
    Set<Integer> distribution = new HashSet<>();
    for (int item : array)
    {
      distribution.add(item);
    }
    return distribution.size();
  }
}
