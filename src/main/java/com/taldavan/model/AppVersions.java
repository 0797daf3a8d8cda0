/*
 * Plain mutable holder of a version string, a talkz flag and a map of named Boolean flags.
 */
package com.taldavan.model;

import java.util.HashMap;

public final class AppVersions {
  public String version;
  public boolean talkz;
  public HashMap<String, Boolean> characters;
}
