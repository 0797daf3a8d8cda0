/*
 * Plain mutable holder of a minimum version string and an array of per-app version entries.
 */
package com.taldavan.model;

public final class Versions {
  public String minActualVersion;
  public AppVersions[] apps;
}
