/*
 * Process-wide mutable height held in a static field, zero until something assigns it.
 */
package com.taldavan.model;

public class KeyboardSize {
  public static int height = 0;
}
