/*
 * Remembers an enabled flag, starting true, and pushes it onto whichever menu item is current, so
 * the flag may be set before the item exists. Each setter acts only on a real change.
 */
package com.welrovik.android.utilities;

import android.support.annotation.Nullable;
import android.view.MenuItem;

public class MenuItemEnabler {

    private MenuItem mItem;
    private boolean mEnabled = true;

    public void setItem(@Nullable MenuItem item) {
        if (mItem != item) {
            mItem = item;
            onChanged();
        }
    }

    public void setEnabled(boolean enabled) {
        if (enabled != mEnabled) {
            mEnabled = enabled;
            onChanged();
        }
    }

    private void onChanged() {
        if (mItem != null) {
            mItem.setEnabled(mEnabled);
        }
    }
}
