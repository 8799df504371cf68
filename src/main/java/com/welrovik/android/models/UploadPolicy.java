/*
 * Serializable upload description: form parameter maps and the URL of the uploaded asset.
 */
package com.welrovik.android.models;

import java.io.Serializable;
import java.util.HashMap;

public interface UploadPolicy extends Serializable {

    HashMap<String, String> getParameters();

    String getAssetUrl();

    HashMap<String, String> getFieldObjectParameters();

}
