/*
 * Lets the user pick a category and returns it to the caller. startForResult launches the screen,
 * and the fragment reports the choice through onCategorySelected. The category is then sent back
 * under the RESULT_CATEGORY extra with RESULT_OK.
 */
package com.welrovik.android

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar

import com.welrovik.android.fragments.ChooseCategoryFragment
import com.welrovik.android.models.Category

public class ChooseCategoryActivity : BaseActivity(), ChooseCategoryFragment.CategorySelectionListener {

    companion object {
        val RESULT_CATEGORY = "category"
        fun startForResult(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, ChooseCategoryActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun initializeToolbar(toolbar: Toolbar) {
        super<BaseActivity>.initializeToolbar(toolbar)
        toolbar.setTitle(R.string.title_choose_category_activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super<BaseActivity>.onCreate(savedInstanceState)
        // This is skipped on recreation because the restored fragment is already in place.
        if (savedInstanceState == null) {
            replaceContentFragment(ChooseCategoryFragment.createInstance(this))
        }
    }

    override fun onCategorySelected(category: Category) {
        val data = Intent()
        // Callers read the chosen category back from the result intent under this key.
        data.putExtra(RESULT_CATEGORY, category)
        finishWithResult(Activity.RESULT_OK, data)
    }

}
