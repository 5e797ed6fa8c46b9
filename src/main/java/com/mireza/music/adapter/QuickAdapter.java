/*
 * Generic ListView adapter. For each row it picks a layout, obtains a BaseAdapterHelper for it and
 * lets the subclass fill the row in convert. With a MultiItemTypeSupport, the layout and view type
 * come from it per item; without one, a single fixed layout and one view type are used. add and
 * clear change the adapter's own list and notify the view.
 */
package com.mireza.music.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：持有数据的副本，由convert填充每一行；给出MultiItemTypeSupport时按它取每行的布局和类型
 */
public abstract class QuickAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final List<T> data;
    private final int layoutResId;
    private final MultiItemTypeSupport<T> multiItemTypeSupport;

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        this(context, layoutResId, data, null);
    }

    public QuickAdapter(Context context, List<T> data, MultiItemTypeSupport<T> multiItemTypeSupport) {
        this(context, 0, data, multiItemTypeSupport);
    }

    private QuickAdapter(Context context, int layoutResId, List<T> data, MultiItemTypeSupport<T> multiItemTypeSupport) {
        this.context = context;
        this.layoutResId = layoutResId;
        // Because the list is copied, later changes to the caller's list do not reach the adapter.
        // A null list gives an empty adapter.
        this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
        this.multiItemTypeSupport = multiItemTypeSupport;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return multiItemTypeSupport != null ? multiItemTypeSupport.getViewTypeCount() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return multiItemTypeSupport != null ? multiItemTypeSupport.getItemViewType(position, data.get(position)) : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout id also decides reuse: BaseAdapterHelper.get re-inflates a recycled row whose
        // layout differs from this one.
        int layoutId = multiItemTypeSupport != null ? multiItemTypeSupport.getLayoutId(position, data.get(position)) : layoutResId;
        BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutId, position);
        convert(helper, getItem(position));
        return helper.getView();
    }

    public void add(T elem) {
        data.add(elem);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    protected abstract void convert(BaseAdapterHelper helper, T item);
}
