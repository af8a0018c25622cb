/*
 * DialogBuilder subclass whose protected constructor passes null to the superclass.
 */
package com.sdk.lib.ui.decoration;

import com.sdk.lib.ui.abs.dialog.DialogBuilder;

public class SpacingDecoration extends DialogBuilder {

    protected SpacingDecoration() {
        super(null);
    }
}
