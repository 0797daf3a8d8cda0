/*
 * Accepts an activity and checkout lifecycle calls but does nothing with them, since every method
 * body is empty.
 */
package com.taldavan.application;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity checkout wrapper.
 */
public class ActivityCheckoutWrapper {

  public ActivityCheckoutWrapper(Activity activity) {
  }

  public void onDestroy() {
  }

  public void prepareCheckout() {
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }
}
