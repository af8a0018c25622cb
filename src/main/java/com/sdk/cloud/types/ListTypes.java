/*
 * Groups ItemCallback, a ToggleCallback over ItemListener, with ItemListener, a ViewHost adding no
 * members.
 */
package com.sdk.cloud.types;

import com.sdk.lib.ui.abs.ToggleCallback;
import com.sdk.lib.ui.abs.ViewHost;

public class ListTypes {
    public interface ItemCallback<T> extends ToggleCallback<ItemListener> {
    }

    public interface ItemListener extends ViewHost {

    }
}
