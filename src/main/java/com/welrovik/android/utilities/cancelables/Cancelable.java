/*
 * Single-method contract for stopping some pending or running work.
 */
package com.welrovik.android.utilities.cancelables;

public interface Cancelable {

    void cancel();

}
