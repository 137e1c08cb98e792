/* Replacement of SimpleRecyclerView (not served; see SimpleRecyclerView): the holder of one cell's view. */
package com.jaychang.srv;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SimpleViewHolder extends RecyclerView.ViewHolder {

    public SimpleViewHolder(View itemView) {
        super(itemView);
    }
}
