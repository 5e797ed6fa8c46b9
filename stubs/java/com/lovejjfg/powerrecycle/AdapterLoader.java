// Stand-in for the PowerRecyclerView library (not served by Maven Central): the item click
// listener that PowerAdapter calls.
package com.lovejjfg.powerrecycle;

import android.view.View;

public interface AdapterLoader {

    interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }
}
