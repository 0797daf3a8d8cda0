/*
 * Holds the committed active pack and a separately shown pack, which can diverge until
 * setActivePack realigns them.
 */
package com.taldavan.model;

import com.taldavan.application.Common;

public class SharedData {
  private Common.Pack activePack = null;
  private Common.Pack showPack = null;
  public boolean lastStateWasPicked;

  /**
   * Lazily defaults to the first available pack. That default also resets the shown pack.
   */
  public Common.Pack getActivePack() {
    if (activePack == null) {
      setActivePack(Common.getFirstAvailablePack());
    }
    return activePack;
  }

  public void setActivePack(Common.Pack pack) {
    activePack = pack;
    showPack = activePack;
  }

  /**
   * Not lazily initialized, so this is null until setActivePack or setShowPack runs.
   */
  public Common.Pack getShowPack() {
    return showPack;
  }

  public void setShowPack(Common.Pack pack) {
    showPack = pack;
  }
}
