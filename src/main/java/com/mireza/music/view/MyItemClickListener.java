/*
 * Receives a tapped view, the panel number (1, 2 or 3 in the filter panels) and that panel's
 * vehicle item.
 */
package com.mireza.music.view;

import android.view.View;

import com.mireza.music.entity.VehicleListRoot;

public interface MyItemClickListener {
    public void onItemClick(View view, int pos, VehicleListRoot.VehicleListBean item);
}
