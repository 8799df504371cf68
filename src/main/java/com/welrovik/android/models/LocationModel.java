/*
 * Serializable place: nullable boxed coordinates, a description and a reference string.
 */
package com.welrovik.android.models;

import java.io.Serializable;

public interface LocationModel extends Serializable {

    Double getLat();

    Double getLng();

    String getDescription();

    String getGoogleReference();

}
