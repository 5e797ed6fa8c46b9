/*
 * Builds the first filter panel: a grid with one clickable name per vehicle in the given list.
 * firstView inflates the layout and attaches a QuickAdapter over the list. Each name's click is
 * forwarded to the listener with position 1. setListener must be called before any name is tapped,
 * because onClick uses listener without a null check.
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

public class FirstView {

    private Context context;
    private ArrayList<VehicleListRoot.VehicleListBean> list;
    private MyItemClickListener listener;

    public FirstView(Context context, ArrayList<VehicleListRoot.VehicleListBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setListener(MyItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * Each call inflates a new view and adapter, and the adapter is not kept in a field. This
     * panel cannot refresh its data later the way SecView and ThirdView can.
     */
    public View firstView() {
        View view = LayoutInflater.from(context).inflate(R.layout.filter_item, null);
        GridView mGridView = (GridView) view.findViewById(R.id.gv_filter);
        QuickAdapter<VehicleListRoot.VehicleListBean> mAdapter = new QuickAdapter<VehicleListRoot.VehicleListBean>(
                context, R.layout.item_carfilter, list) {

            @Override
            protected void convert(BaseAdapterHelper helper,
                                   VehicleListRoot.VehicleListBean item) {
                helper.setText(R.id.tv_name, item.getVehicleName());
                // convert runs again whenever a row is bound, so a fresh listener replaces any one
                // left from the item that last used this row view.
                helper.getView(R.id.tv_name).setOnClickListener(new mClick(item));
            }

        };
        mGridView.setAdapter(mAdapter);
        return view;
    }


    private class mClick implements View.OnClickListener {
        VehicleListRoot.VehicleListBean item;

        private mClick(VehicleListRoot.VehicleListBean item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            // The fixed 1 tells the shared listener that the tap came from this first panel.
            listener.onItemClick(view, 1, item);
        }
    }

}
