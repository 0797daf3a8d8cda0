/*
 * Immutable holder for one text value, set once by the constructor.
 */
package com.taldavan.model;

public class AbuseRequestData {
  public final String text;

  public AbuseRequestData(String text) {
    this.text = text;
  }
}
