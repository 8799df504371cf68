/*
 * Builds Category objects, nested trees included, from JSON. The constructor reads one object's
 * fields and parses its "children" array recursively with the companion's array parser. That
 * parser logs and skips any entry that raises JSONException, so a bad child drops only its own
 * subtree and not the parent.
 */
package com.welrovik.android.beans

import com.welrovik.android.WelrovikLog
import com.welrovik.android.models.Category
import com.welrovik.android.utilities.Json
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class CategoryBean
@Throws(JSONException::class)
constructor(data: JSONObject) : Category {
	// id uses the throwing accessor, so a missing id fails this node. Missing text fields fall
	// back to empty strings, and a missing image_url falls back to null.
	override val id: Long = Json.getLongOrThrow(data, "id")
	override val parentName: String = Json.getString(data, "parent_name", "")
	override val name: String = Json.getString(data, "name", "")
	override val description: String = Json.getString(data, "description", "")
	override val imageUrl: String? = Json.getString(data, "image_url", null)
	// The empty JSONArray fallback makes a missing "children" key produce an empty list.
	override var children = CategoryBean.parse(
		Json.getJSONArray(data, "children", JSONArray())
	)

	companion object {
		fun parse(data: JSONArray): List<CategoryBean> {
			val collection = ArrayList<CategoryBean>(data.length())
			for (index in 0 until data.length()) {
				try {
					collection.add(CategoryBean.parse(data.getJSONObject(index)))
				} catch (exception: JSONException) {
					WelrovikLog.w(exception, "Failed parsing category (index=%d).", index)
				}
			}
			return collection
		}

		@Throws(JSONException::class)
		fun parse(data: JSONObject): CategoryBean {
			return CategoryBean(data)
		}
	}
}
