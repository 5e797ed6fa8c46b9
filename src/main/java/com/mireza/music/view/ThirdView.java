/*
 * Builds the third filter panel: a grid of the items' factory dates whose clicks reach the
 * listener with position 3. thirdView inflates the layout and keeps the adapter. addData then
 * replaces the items, and clearData empties them. Both need thirdView to have run first, because
 * they use mAdapter without a null check. setListener must be called before a tap, because onClick
 * uses listener without a null check.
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

public class ThirdView {


    private Context context;
    private ArrayList<VehicleListRoot.VehicleListBean> list;
    private MyItemClickListener listener;
    private QuickAdapter<VehicleListRoot.VehicleListBean> mAdapter;


    public ThirdView(Context context, ArrayList<VehicleListRoot.VehicleListBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setListener(MyItemClickListener listener) {
        this.listener = listener;
    }


    public View thirdView() {
        View view = LayoutInflater.from(context).inflate(R.layout.filter_item, null);
        GridView mGridView = (GridView) view.findViewById(R.id.gv_filter);
        mAdapter = new QuickAdapter<VehicleListRoot.VehicleListBean>(
                context, R.layout.item_carfilter, list) {

            @Override
            protected void convert(BaseAdapterHelper helper,
                                   VehicleListRoot.VehicleListBean item) {

                // The item whose factory date equals 11223344 is labeled "全部". Every other item
                // shows its factory date converted to text, so 2015 shows as "2015".
                if (11223344 == item.getFactoryDate()) {
                    helper.setText(R.id.tv_name, "全部");
                } else {
                    helper.setText(R.id.tv_name, "" + item.getFactoryDate());
                }
                helper.getView(R.id.tv_name).setOnClickListener(new mClick(item));
            }

        };
        mGridView.setAdapter(mAdapter);
        return view;
    }

    /**
     * Refills the held list and the adapter together, then redraws once after the loop rather than
     * after each item.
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
     * Empties the list and the adapter and redraws, leaving an empty grid that stays usable for a
     * later addData.
     */
    public void clearData() {
        list.clear();
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    private class mClick implements View.OnClickListener {
        VehicleListRoot.VehicleListBean item;

        private mClick(VehicleListRoot.VehicleListBean item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            // The fixed 3 tells the shared listener that the tap came from this third panel.
            listener.onItemClick(view, 3, item);
        }
    }

}
