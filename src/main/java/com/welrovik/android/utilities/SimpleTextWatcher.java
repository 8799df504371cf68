/*
 * Reduces TextWatcher to one callback: subclasses implement onTextChanged(String), which
 * afterTextChanged calls with the full text after every edit. The other two TextWatcher methods
 * are final no-ops, so subclasses cannot observe the edited range.
 */
package com.welrovik.android.utilities;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;

public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public final void beforeTextChanged(@NonNull CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(@NonNull CharSequence s, int start, int before, int count) {}

    @Override
    public final void afterTextChanged(@NonNull Editable s) {
        // toString takes a snapshot, so the subclass gets a String instead of the live Editable.
        onTextChanged(s.toString());
    }

    protected abstract void onTextChanged(@NonNull String text);
}
