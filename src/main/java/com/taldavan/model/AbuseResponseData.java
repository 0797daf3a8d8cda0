/*
 * Mutable pair of an approval flag and a result string, defaulting to false and null.
 */
package com.taldavan.model;

public class AbuseResponseData {
  public boolean approved;
  public String result;
}
