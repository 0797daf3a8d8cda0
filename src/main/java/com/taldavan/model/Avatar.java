/*
 * Describes one selectable character by its actor name, three drawable resource ids, a paid flag
 * and a visibility flag. Only visibility can change after construction.
 */
package com.taldavan.model;

public final class Avatar {
  private final String mActor;
  private final int mSelectResourceId;
  private final int mIdleResourceId;
  private final int mEffectResourceId;
  private boolean mVisibility;
  private boolean mIsPaid;

  /**
   * Arguments come in idle, select, effect order, which differs from the field declarations. With
   * this constructor the paid flag stays false.
   */
  public Avatar(String actor, int idleResourceId, int selectResourceId, int effectResourceId, boolean visibility) {
    mActor = actor;
    mSelectResourceId = selectResourceId;
    mIdleResourceId = idleResourceId;
    mEffectResourceId = effectResourceId;
    mVisibility = visibility;
  }

  /**
   * Delegates every shared field to the other constructor, then sets the paid flag.
   */
  public Avatar(String actor, boolean isPaid, int idleResourceId, int selectResourceId, int effectResourceId, boolean visibility) {
    this(actor, idleResourceId, selectResourceId, effectResourceId, visibility);
    mIsPaid = isPaid;
  }

  public String getActor() {
    return mActor;
  }

  public boolean isPaid() {
    return mIsPaid;
  }

  public int getIdleResourceId() {
    return mIdleResourceId;
  }

  public int getSelectResourceId() {
    return mSelectResourceId;
  }

  public int getEffectResourceId() {
    return mEffectResourceId;
  }

  public boolean isVisible() {
    return mVisibility;
  }

  public void setVisibility(boolean visibility) {
    mVisibility = visibility;
  }
}
