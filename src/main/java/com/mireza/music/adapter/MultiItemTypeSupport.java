/*
 * Lets a list adapter pick a view type and a layout for each position and item.
 */
package com.mireza.music.adapter;

public interface MultiItemTypeSupport<T>
{
    int getViewTypeCount();

    int getItemViewType(int position, T t);

    int getLayoutId(int position, T t);
}
