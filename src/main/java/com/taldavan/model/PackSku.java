/*
 * Tracks one purchasable pack's id, its price text and its purchase status. A single listener is
 * notified once the status is anything other than unknown.
 */
package com.taldavan.model;

import com.taldavan.application.Common;

public class PackSku {
  /**
   * Status codes are plain ints. setPurchaseStatus accepts any value, and only UNKNOWN keeps the
   * listener from being called.
   */
  public static final int PURCHASE_STATUS_UNKNOWN = 1;
  public static final int PURCHASE_STATUS_NOT_PURCHASED = 3;
  public static final int PURCHASE_STATUS_PURCHASED = 4;

  private String mPrice;
  private final String mId;
  private int mPurchaseStatus = PURCHASE_STATUS_UNKNOWN;
  private final Common.Pack mPack;
  private OnSettlePurchaseStatusListener mOnSettlePurchaseStatusListener;

  public PackSku(String id, Common.Pack pack) {
    mId = id;
    mPack = pack;
  }

  public String getPrice() {
    return mPrice;
  }

  public void setPrice(String price) {
    mPrice = price;
  }

  public String getId() {
    return mId;
  }

  /**
   * Fires the listener on every call with a status other than unknown, including repeats of the
   * same value, so a listener may be called more than once.
   */
  public void setPurchaseStatus(int purchaseStatus) {
    mPurchaseStatus = purchaseStatus;
    if (mPurchaseStatus != PURCHASE_STATUS_UNKNOWN && mOnSettlePurchaseStatusListener != null) {
      mOnSettlePurchaseStatusListener.onSettlePurchaseStatus();
    }
  }

  public int getPurchaseStatus() {
    return mPurchaseStatus;
  }

  /**
   * Replaces any earlier listener and calls the new one at once if the status is already settled.
   * Registration order relative to setPurchaseStatus therefore does not matter. For example, if
   * the status is set to PURCHASED and the listener is registered afterwards, the callback runs
   * immediately.
   */
  public void setOnSettlePurchaseStatusListener(OnSettlePurchaseStatusListener onSettlePurchaseStatusListener) {
    mOnSettlePurchaseStatusListener = onSettlePurchaseStatusListener;
    if (mPurchaseStatus != PURCHASE_STATUS_UNKNOWN && mOnSettlePurchaseStatusListener != null) {
      mOnSettlePurchaseStatusListener.onSettlePurchaseStatus();
    }
  }

  public Common.Pack getPack() {
    return mPack;
  }

  public interface OnSettlePurchaseStatusListener {
    void onSettlePurchaseStatus();
  }
}
