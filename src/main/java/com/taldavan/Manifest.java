package com.taldavan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * The permission name carries the application id com.taldavan.fb as its prefix.
     */
    public static final String C2D_MESSAGE = "com.taldavan.fb.permission.C2D_MESSAGE";
  }
}
