/*
 * Describes a serializable category node whose children list nests further categories, forming a
 * tree.
 */
package com.welrovik.android.models

import java.io.Serializable

public interface Category: Serializable {

    public val id: Long
    public val name: String
    public val description: String
    public val parentName: String
    public val imageUrl: String?
    public val children: List<Category>
}
