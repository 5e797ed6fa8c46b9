// Stand-in for the PowerRecyclerView library (not served by Maven Central): a RecyclerView
// adapter over a list, with a click listener on each row. Only the members the app calls.
package com.lovejjfg.powerrecycle;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class PowerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> list = new ArrayList<>();
    private AdapterLoader.OnItemClickListener listener;

    public void setList(List<T> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterLoader.OnItemClickListener listener) {
        this.listener = listener;
    }

    public abstract RecyclerView.ViewHolder onViewHolderCreate(ViewGroup parent, int viewType);

    public abstract void onViewHolderBind(RecyclerView.ViewHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onViewHolderCreate(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        onViewHolderBind(holder, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
