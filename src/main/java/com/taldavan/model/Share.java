/*
 * Immutable pairing of a share service with the string resource id for its label and the drawable
 * resource id for its icon, used to present that service.
 */
package com.taldavan.model;

import com.taldavan.application.Common;

public final class Share {
  private final Common.ShareServices mShareService;
  private final int mLabelResourceId;
  private final int mIconResourceId;

  public Share(Common.ShareServices shareService, int labelResourceId, int iconResourceId) {
    mShareService = shareService;
    mLabelResourceId = labelResourceId;
    mIconResourceId = iconResourceId;
  }

  public Common.ShareServices getShareService() {
    return mShareService;
  }

  public int getLabelResourceId() {
    return mLabelResourceId;
  }

  public int getIconResourceId() {
    return mIconResourceId;
  }
}
