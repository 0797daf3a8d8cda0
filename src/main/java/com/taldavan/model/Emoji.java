/*
 * Immutable emoji descriptor holding a text value, a unicode string, large and small drawable ids
 * and an interactive flag. A static lookup searches a pack's emoji collection by value.
 */
package com.taldavan.model;

import com.taldavan.application.Common;

import java.util.List;

public class Emoji {
  private final String mValue;
  private final String mUnicode;
  private final int mBigDrawable;
  private final int mSmallDrawable;
  private final boolean mInteractive;

  public String getValue() {
    return mValue;
  }

  public int getBigDrawable() {
    return mBigDrawable;
  }

  public int getSmallDrawable() {
    return mSmallDrawable;
  }

  public String getUnicode() {
    return mUnicode;
  }

  public boolean getInteractive() {
    return mInteractive;
  }

  public Emoji(String value, String unicode, int bigDrawable, int smallDrawable, boolean interactive) {
    mValue = value;
    mUnicode = unicode;
    mBigDrawable = bigDrawable;
    mSmallDrawable = smallDrawable;
    mInteractive = interactive;
  }

  /**
   * Scans the collection for the given pack and interactive setting, matching the value while
   * ignoring case. With no match, including a null value, it returns the first entry. An empty
   * collection therefore throws IndexOutOfBoundsException.
   */
  public static Emoji getEmojiByValue(Common.Pack pack, boolean showInteractive, String value) {
    List<Emoji> emojis = Common.getEmojiCollection(pack, showInteractive);
    for (Emoji emoji : emojis) {
      if (emoji.getValue().equalsIgnoreCase(value)) {
        return emoji;
      }
    }
    return emojis.get(0);
  }
}
