/*
 * Per-row holder for list adapters. It inflates a row layout once, tags the row view with itself
 * and caches views by id, so later lookups skip findViewById. QuickAdapter gets or reuses a helper
 * for each row through get.
 */
package com.mireza.music.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 列表行的视图助手：每行保存其查找过的视图
 */
public class BaseAdapterHelper {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;
    private final int layoutId;
    int position;

    private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId) {
        this.layoutId = layoutId;
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        BaseAdapterHelper helper;
        // A recycled row is reused only if it was inflated from the same layout; otherwise a fresh
        // row is inflated. The position is set on every call because a reused row may now show
        // another item.
        if (convertView == null || ((BaseAdapterHelper) convertView.getTag()).layoutId != layoutId) {
            helper = new BaseAdapterHelper(context, parent, layoutId);
        } else {
            helper = (BaseAdapterHelper) convertView.getTag();
        }
        helper.position = position;
        return helper;
    }

    public BaseAdapterHelper setText(int viewId, String value) {
        ((TextView) getView(viewId)).setText(value);
        return this;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public int getPosition() {
        return position;
    }

    View getView() {
        return convertView;
    }
}
