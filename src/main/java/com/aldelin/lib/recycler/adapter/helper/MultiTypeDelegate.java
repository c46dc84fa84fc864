package com.aldelin.lib.recycler.adapter.helper;

import android.util.SparseIntArray;

import java.util.List;

/**
 * Chooses each row's view type from its item ({@link #getItemType}) and the layout of each type
 * (registered with {@link #registerItemTypes}).
 */
public abstract class MultiTypeDelegate<T> {
    private SparseIntArray mLayouts = new SparseIntArray();

    public final int getDefItemViewType(List<T> data, int position) {
        return getItemType(data.get(position), position);
    }

    protected abstract int getItemType(T t, int position);

    public final void registerItemTypes(SparseIntArray layouts) {
        mLayouts = layouts;
    }

    /** The layout registered for a view type. */
    public final int getLayoutId(int viewType) {
        int layout = mLayouts.get(viewType, 0);
        if (layout == 0) {
            throw new IllegalArgumentException("no layout registered for view type " + viewType);
        }
        return layout;
    }
}
