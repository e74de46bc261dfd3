/*
 * Caches a row's child views in a SparseArray stored as the row view's tag, so each id goes
 * through findViewById once per row. The tag must be unused or already hold this array, or the
 * cast throws.
 */
package com.dormenix.agentapp.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行的控件缓存，每个id只查找一次
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        // A null result from findViewById is stored, but reads back as missing, so the lookup is
        // tried again on the next call.
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
