/*
 * Plain data holder for an item's author, with a boxed id and a name.
 */
package com.welrovik.android.models.retrofit;

public class Author {

    public Long id;
    public String name;

}
