/*
 * Builds the second filter panel: a grid of vehicle names whose clicks reach the listener with
 * position 2. secView inflates the layout and stores the adapter in mAdapter. addData then
 * replaces the shown items. secView must run before addData, because addData uses mAdapter without
 * a null check. setListener must be called before a tap, because onClick uses listener without a
 * null check.
 */
package com.mireza.music.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.mireza.music.R;
import com.mireza.music.adapter.BaseAdapterHelper;
import com.mireza.music.adapter.QuickAdapter;
import com.mireza.music.entity.VehicleListRoot;

import java.util.ArrayList;

public class SecView {
    private Context context;
    private ArrayList<VehicleListRoot.VehicleListBean> list;
    private MyItemClickListener listener;
    /**
     * Kept from secView so addData can change the displayed rows later.
     */
    private QuickAdapter<VehicleListRoot.VehicleListBean> mAdapter;


    public SecView(Context context, ArrayList<VehicleListRoot.VehicleListBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setListener(MyItemClickListener listener) {
        this.listener = listener;
    }


    public View secView() {
        View view = LayoutInflater.from(context).inflate(R.layout.filter_item, null);
        GridView mGridView = (GridView) view.findViewById(R.id.gv_filter);
        mAdapter = new QuickAdapter<VehicleListRoot.VehicleListBean>(
                context, R.layout.item_carfilter, list) {

            @Override
            protected void convert(BaseAdapterHelper helper,
                                   VehicleListRoot.VehicleListBean item) {
                helper.setText(R.id.tv_name, item.getVehicleName());
                helper.getView(R.id.tv_name).setOnClickListener(new mClick(item));
            }

        };
        mGridView.setAdapter(mAdapter);
        return view;
    }

    /**
     * Clears both the held list and the adapter, then adds every new item to each of them, so the
     * two stay in step. An empty argument leaves the panel empty, and a null one throws.
     */
    public void addData(ArrayList<VehicleListRoot.VehicleListBean> listBeen) {
        list.clear();
        mAdapter.clear();
        for (int i = 0; i < listBeen.size(); i++) {
            list.add(listBeen.get(i));
            mAdapter.add(listBeen.get(i));
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Binds one item to the name it was created for, so the listener gets the exact vehicle whose
     * name was tapped.
     */
    private class mClick implements View.OnClickListener {
        VehicleListRoot.VehicleListBean item;

        private mClick(VehicleListRoot.VehicleListBean item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            // The fixed 2 tells the shared listener that the tap came from this second panel.
            listener.onItemClick(view, 2, item);
        }
    }

}
