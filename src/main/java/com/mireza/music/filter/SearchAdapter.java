/*
 * Shows vehicle names in a list and narrows them with a substring filter. The adapter keeps two
 * lists. allCars is the full list from the constructor, and every filter pass searches it. cars is
 * the list that getCount, getItem and getView read. Each pass builds a new list of matches, and
 * publishResults swaps it into cars and notifies the list view, so the next search starts again
 * from the full list.
 */
package com.mireza.music.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mireza.music.R;
import com.mireza.music.entity.VehicleListRoot;

import java.util.ArrayList;

/**
 * 车型搜索列表：按输入的文字过滤车型名称
 */
public class SearchAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    /**
     * Both fields start as the same list that was passed in; only cars is ever reassigned.
     */
    private final ArrayList<VehicleListRoot.VehicleListBean> allCars;
    private ArrayList<VehicleListRoot.VehicleListBean> cars;

    public SearchAdapter(Context context, ArrayList<VehicleListRoot.VehicleListBean> cars) {
        this.context = context;
        this.allCars = cars;
        this.cars = cars;
    }

    @Override
    public int getCount() {
        return cars.size();
    }

    @Override
    public VehicleListRoot.VehicleListBean getItem(int position) {
        return cars.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it changes whenever the filtered list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; the row layout must contain tv_name.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_carfilter, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(cars.get(position).getVehicleName());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<VehicleListRoot.VehicleListBean> found = new ArrayList<>();
                for (VehicleListRoot.VehicleListBean car : allCars) {
                    // A null constraint keeps every car. Otherwise the test is a case-sensitive
                    // substring match, so "X5" keeps both cars whose names contain it, and an
                    // empty string keeps every car with a non-null name.
                    if (constraint == null || (car.getVehicleName() != null && car.getVehicleName().contains(constraint))) {
                        found.add(car);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                cars = (ArrayList<VehicleListRoot.VehicleListBean>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
