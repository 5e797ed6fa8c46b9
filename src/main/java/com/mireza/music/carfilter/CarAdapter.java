/*
 * Car list adapter that adds nothing to SearchAdapter. It only narrows the constructor to a list
 * of vehicle beans.
 */
package com.mireza.music.carfilter;

import android.content.Context;

import com.mireza.music.entity.VehicleListRoot;
import com.mireza.music.filter.SearchAdapter;

import java.util.ArrayList;

/**
 * 车型列表，按名称过滤（同SearchAdapter）
 */
public class CarAdapter extends SearchAdapter {

    public CarAdapter(Context context, ArrayList<VehicleListRoot.VehicleListBean> cars) {
        super(context, cars);
    }
}
