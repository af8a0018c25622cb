package com.sdk.cloud.callback;

/**
 * Simple confirm interface
 */

public interface ConfirmListener {
   /**
    * Called when the user confirms, for example from OptionDialog before a download starts.
    */
   void onConfirm();
}
