/*
 * Contract for objects that consume activity results forwarded by their host.
 */
package com.welrovik.android.utilities.attaching_image;

import android.content.Intent;

public interface ActivityResultHandler {

    public void onActivityResult(int requestCode, int resultCode, Intent data);

}
