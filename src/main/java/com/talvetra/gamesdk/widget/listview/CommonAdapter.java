/*
 * Base list adapter that inflates or recycles one row layout through ViewHolder and leaves filling
 * each row to the subclass's setValueForView. It keeps the caller's list object itself, so after
 * notifyDataSetChanged the rows show whatever that list holds.
 */
package com.talvetra.gamesdk.widget.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：每项用 layoutId 的布局，子类在 setValueForView 中填充数据。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> datas;
    private int layoutId;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        this.context = context;
        this.datas = datas;
        this.layoutId = layoutId;
    }

    /**
     * 用新数据替换列表内容并刷新。调用者可能传入的就是适配器自己的列表，所以先复制再清空。
     */
    public void onDateChange(List<T> newDatas) {
        List<T> copy = new ArrayList<T>(newDatas);
        // datas must be non-null and mutable here, and only its contents change, never the list
        // reference.
        datas.clear();
        datas.addAll(copy);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not stay with its item when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already carries its holder in its tag, so layoutId is used only
        // when a new row is inflated.
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
        setValueForView(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void setValueForView(ViewHolder holder, T item);
}
