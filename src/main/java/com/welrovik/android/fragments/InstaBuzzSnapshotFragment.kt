/*
 * Shows a fixed snapshot layout with the event options menu and loads no data. Because there is
 * nothing to fetch, onCreate marks the content READY and rebinds at once. The bind step leaves the
 * inflated layout untouched.
 */
package com.welrovik.android.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.welrovik.android.WelrovikLog
import com.welrovik.android.R
import com.welrovik.android.utilities.ContentState

public class InstaBuzzSnapshotFragment: BaseFragment() {
    companion object {
        /**
         * Always passes an empty bundle, so the fragment has arguments but no keys in them.
         */
        public fun createInstance(): InstaBuzzSnapshotFragment {
            val arguments = Bundle()

            return createInstance(arguments)
        }

        /**
         * Null arguments leave the fragment without an arguments bundle.
         */
        private fun createInstance(arguments: Bundle?): InstaBuzzSnapshotFragment {
            val fragment = InstaBuzzSnapshotFragment()

            if (arguments != null) {
                fragment.setArguments(arguments)
            }

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super<BaseFragment>.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // There is no loader to wait for, so the content goes straight to READY instead of
        // LOADING.
        setContentState(ContentState.READY)
        rebindContentView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super<BaseFragment>.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.event, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super<BaseFragment>.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super<BaseFragment>.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super<BaseFragment>.onDestroy()
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.fragment_insta_buzz_snapshot, container, false)
        WelrovikLog.d("doing sometihng ")
        return view
    }

    /**
     * Nothing is bound here, so the view shows exactly what the layout inflates.
     */
    override fun bindContentView(view: View) {
    }
}
