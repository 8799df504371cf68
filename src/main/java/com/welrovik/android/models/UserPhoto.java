/*
 * A photo as a URL plus a boxed position that may be null.
 */
package com.welrovik.android.models;

public interface UserPhoto {

    String url();

    Long position();

}
