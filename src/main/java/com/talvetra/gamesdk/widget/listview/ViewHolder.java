/*
 * Per-row view cache: the holder inflates the row layout, stores itself in the row's tag, and
 * remembers each child found by id, so later lookups on a recycled row skip findViewById.
 */
package com.talvetra.gamesdk.widget.listview;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 列表项的视图缓存，保存在 convertView 的 tag 中，按id缓存查找过的子视图。
 */
public class ViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    /**
     * A recycled view must have been made by this class, since its tag is cast to ViewHolder, and
     * layoutId is then ignored.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    public View getViewById(int id) {
        View view = views.get(id);
        if (view == null) {
            // A missing id is stored as null and read back as null, so it is searched again each
            // time and only children that exist are really cached.
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public ViewHolder setText(int id, String text) {
        ((TextView) getViewById(id)).setText(text);
        // Returns itself so several setText calls can be chained on one row.
        return this;
    }
}
