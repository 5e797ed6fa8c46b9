/*
 * Gives fragments a shared creation sequence: inflate the subclass's layout, keep the host
 * activity as context, inject views and events with xUtils, then call initViews followed by
 * initDatas.
 */
package com.mireza.music.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

/**
 * 所有Fragment的基类：加载布局，注入xUtils视图和事件
 */
public abstract class BaseFragment extends Fragment {
    protected Context context;

    public abstract int getContentViewId();

    protected abstract void initViews();

    protected abstract void initDatas();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentViewId(), container, false);
        context = getActivity();
        // Injection comes before initViews, so injected fields are already filled when subclasses
        // first use them.
        x.view().inject(this, view);
        initViews();
        initDatas();
        return view;
    }
}
