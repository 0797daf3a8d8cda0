/*
 * Immutable request payload of language, OS, service platform, video URL and preview URL, tagged
 * with a fresh random UUID per instance.
 */
package com.taldavan.model;

import java.util.UUID;

public final class ShareRequestData  {
  public final String id = UUID.randomUUID().toString();
  public final String language;
  public final String os;
  public final String videoUrl;
  public final String previewUrl;
  public final String servicePlatform;

  /**
   * The parameter order puts servicePlatform before the two URLs, unlike the field order, so
   * callers must follow it.
   */
  public ShareRequestData(String language, String os, String servicePlatform, String videoUrl, String previewUrl) {
    this.language = language;
    this.os = os;
    this.servicePlatform = servicePlatform;
    this.videoUrl = videoUrl;
    this.previewUrl = previewUrl;
  }
}
