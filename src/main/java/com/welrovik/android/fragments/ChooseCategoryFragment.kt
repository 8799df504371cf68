/*
 * Shows the event categories from a loader as a list, each with its subcategories laid out as
 * square tiles in rows of three, and filters that list as the user types in the search field. The
 * loader is started by initializeLoaders, and onLoadFinished stores its result in both categories
 * and originalData before rebuilding the views. bindContentView always rebuilds from categories.
 * The text watcher rewrites categories from originalData and rebuilds again. Tapping a tile passes
 * its Category to the hosting activity, which must implement CategorySelectionListener.
 */
package com.welrovik.android.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.NetworkImageView
import com.welrovik.android.R
import com.welrovik.android.loaders.EventCategoriesLoader
import com.welrovik.android.models.Category
import com.welrovik.android.utilities.ContentState
import com.welrovik.android.utilities.DataValidator
import com.welrovik.android.utilities.SimpleTextWatcher
import com.welrovik.android.utilities.Urls

class ChooseCategoryFragment : BaseFragment(), LoaderManager.LoaderCallbacks<List<Category>> {
    /**
     * The cast runs when the first tile is built, so a host activity that does not implement
     * CategorySelectionListener fails then with ClassCastException.
     */
    private val categorySelectionListener: CategorySelectionListener by lazy { activity as CategorySelectionListener }
    /**
     * Keyed by subcategory name, so a later tile with the same name replaces the earlier entry; it
     * is refilled on each rebuild and not cleared here.
     */
    private val viewMap = HashMap<String, View>()
    private val imageLoader: ImageLoader by lazy { mainApplication.imageLoader }
    /**
     * Computed once from the screen width, with integer division dropping the remainder: a 1080 px
     * wide screen gives 360 px, and each tile is set to 360 by 360.
     */
    val subcategoryWidth: Int by lazy {
        val displaymetrics = DisplayMetrics()
        activity!!.windowManager!!.defaultDisplay.getMetrics(displaymetrics)
        displaymetrics.widthPixels / CATEGORIES_PER_ROW
    }

    /**
     * The list currently shown; it is null until the loader delivers, so binding before then adds
     * nothing.
     */
    private var categories: List<Category>? = null
    /**
     * The full loaded list, kept apart so each search filters from everything and filters never
     * compound.
     */
    private var originalData: List<Category>? = null

    override fun initializeLoaders() {
        loaderManager!!.initLoader(LOADER_CATEGORIES, null, this)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.fragment_choose_category, container, false)
        // Added once per view; every rebind keeps the search field and its one watcher.
        val search = view.findViewById<EditText>(R.id.search)
        search.addTextChangedListener(TitleTextWatcher())
        return view!!
    }

    override fun bindContentView(view: View) {
        val categoriesContainer = view.findViewById<ViewGroup>(R.id.categories_container)
        // Rebinding happens on every load and every text change, so old views must go first or
        // they would pile up.
        categoriesContainer.removeAllViews()

        val inflater = LayoutInflater.from(view.context)!!
        categories?.forEach { categoriesContainer.let { container ->
            val categoryView = createCategoryView(inflater, container, it)

            // childCount is read before addView, so only the first category loses its top margin;
            // the cast relies on the item being inflated against this container.
            if (container.childCount == 0) {
                val layoutParams = categoryView.layoutParams as LinearLayout.LayoutParams
                layoutParams.topMargin = 0
            }

            container.addView(categoryView)
        }}
    }

    private fun createCategoryView(inflater: LayoutInflater, container: ViewGroup, item: Category): View {
        val view = inflater.inflate(R.layout.item_event_category, container, false)
        val titleTextView = view.findViewById<TextView>(R.id.title)
        // A category with a null name throws here.
        titleTextView.text = item.name!!.uppercase()
        val subcategoriesContainer = view.findViewById<ViewGroup>(R.id.subcategories_container)
        // A new row is started whenever rowView is null and dropped after its third tile, so 7
        // subcategories give rows of 3, 3 and 1.
        var rowView: LinearLayout? = null
        item.children.forEach {
            if (rowView === null) {
                rowView = LinearLayout(inflater.context)
                subcategoriesContainer.addView(rowView!!, LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }

            rowView!!.addView(createSubcategoryView(inflater, rowView!!, it))

            if (rowView!!.childCount >= CATEGORIES_PER_ROW) {
                rowView = null
            }
        }

        return view
    }

    private fun createSubcategoryView(inflater: LayoutInflater, container: ViewGroup, item: Category): View {
        val context = inflater.context
        val view = inflater.inflate(R.layout.item_event_subcategory, container, false)
        val title = view.findViewById<TextView>(R.id.title)
        title.text = item.name

        // Tiles whose image URL fails the check keep the image view's layout default.
        if (DataValidator.isUrl(item.imageUrl)) {
            val imageUrl = Urls.addDimensions(context, item.imageUrl!!,
                R.dimen.choose_category_icon_size, R.dimen.choose_category_icon_size)
            val image = view.findViewById<NetworkImageView>(R.id.image)
            image.setImageUrl(imageUrl, imageLoader)
        }

        view.layoutParams = ViewGroup.LayoutParams(subcategoryWidth, subcategoryWidth)

        view.setOnClickListener(CategoryClickListener(categorySelectionListener, item))
        viewMap[item.name] = view

        return view
    }

    override fun onCreateLoader(id: Int, arguments: Bundle?): Loader<List<Category>>? {
        var loader: Loader<List<Category>>? = null

        if (id == LOADER_CATEGORIES) {
            // Any other id leaves the loader null.
            loader = EventCategoriesLoader(activity!!)
        }

        return loader
    }

    override fun onLoadFinished(loader: Loader<List<Category>>, data: List<Category>?) {
        if (loader.id == LOADER_CATEGORIES) {
            // On failure categories keeps its earlier value and only the content state changes.
            if (data == null) {
                this.setContentState(ContentState.ERROR)
            } else {
                // The views are rebuilt before the state becomes READY.
                this.onDataLoaded(data)

                this.setContentState(ContentState.READY)
            }
        }
    }

    private fun onDataLoaded(data: List<Category>) {
        categories = data
        originalData = data

        rebindContentView()
    }

    override fun onLoaderReset(loader: Loader<List<Category>>) {

    }

    interface CategorySelectionListener {
        fun onCategorySelected(category: Category)
    }

    private class CategoryClickListener(
        private val listener: CategorySelectionListener?,
        private val category: Category): View.OnClickListener {

        /**
         * With a null listener a tap does nothing.
         */
        override fun onClick(view: View) {
            listener?.onCategorySelected(category)
        }
    }

    private inner class TitleTextWatcher : SimpleTextWatcher() {
        override fun onTextChanged(text: String) {
            // Keeps the categories whose name, or a subcategory's name, holds the text (any case),
            // and rebuilds the list from them.
            categories = originalData?.filter { category ->
                (listOf(category) + category.children).any { it.name?.contains(text, true) == true }
            }
            this@ChooseCategoryFragment.rebindContentView()
        }
    }

    companion object {
        private var LOADER_CATEGORIES = 1
        private var CATEGORIES_PER_ROW = 3

        /**
         * No arguments bundle is passed, since the fragment needs none.
         */
        fun createInstance(context: Context): ChooseCategoryFragment {
            return android.support.v4.app.Fragment.instantiate(context, ChooseCategoryFragment::class.java.getName()) as ChooseCategoryFragment
        }
    }
}
