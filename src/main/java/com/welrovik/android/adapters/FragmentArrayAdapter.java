/*
 * Feeds a view pager with fragments described by a fixed list of Item entries. Each page gets a
 * title and an icon from its entry. FragmentStatePagerAdapter asks getItem for a fragment only
 * when a page needs a new one, and each fragment is built from the entry's class and arguments.
 */
package com.welrovik.android.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.welrovik.android.utilities.Objects;
import com.welrovik.android.widgets.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentArrayAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {
    @NonNull
    private final Context mContext;
    @NonNull
    private final List<Item> mItems;

    public FragmentArrayAdapter(@NonNull final Context context, @NonNull final FragmentManager fm, @NonNull final List<? extends Item> items) {
        super(fm);
        mContext = Objects.requireNonNull(context);
        // Copies the given list, so later changes to the caller's list do not change the page
        // count or the page contents.
        mItems = new ArrayList<Item>(Objects.requireNonNull(items));
    }

    @Override
    public Fragment getItem(int position) {
        final Item item = mItems.get(position);
        // Creates the fragment by its class name and attaches the entry's Bundle as its arguments.
        // The class must therefore be a Fragment subclass that can be built this way.
        return Fragment.instantiate(mContext, item.klass.getName(), item.arguments);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mItems.get(position).title;
    }

    @DrawableRes
    @Override
    public int getIconResourceId(final int position) {
        return mItems.get(position).iconResourceId;
    }

    /**
     * Describes one page as fixed values: the fragment class, its optional arguments, an optional
     * title, and a drawable id for the icon.
     */
    public static class Item {
        @NonNull
        public final Class klass;
        @Nullable
        public final Bundle arguments;
        @Nullable
        public final CharSequence title;
        @DrawableRes
        public final int iconResourceId;

        public Item(@NonNull final Class klass, @Nullable final Bundle arguments, @Nullable final CharSequence title, @DrawableRes final int iconResourceId) {
            this.klass = Objects.requireNonNull(klass);
            this.arguments = arguments;
            this.title = title;
            this.iconResourceId = iconResourceId;
        }
    }
}
