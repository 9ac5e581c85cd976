/*
 * Shows a list of plans in a RecyclerView, one inflated plan_selection_row per plan, and reports
 * taps on a row's button back through the onClickEventListener given to the constructor. The
 * ViewHolder is an inner class, so its click handler reads the adapter's mItemList and mListener
 * directly. The list is held by reference, so getItemCount reports its size at the moment of each
 * call.
 */
package com.taltarix.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltarix.app.R;
import com.taltarix.app.listeners.onClickEventListener;
import com.taltarix.app.response.Plan;

import java.util.List;

public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.ViewHolder> {

    Context mContext;
    List<Plan> mItemList;
    onClickEventListener mListener;
    public PlanAdapter(Context context, List<Plan> itemList, onClickEventListener listener) {
        mItemList = itemList;
        mContext = context;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.plan_selection_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            Plan mItem = mItemList.get(position);
            holder.title.setText(mItem.getPlanName());
            holder.description.setText(mItem.getPlanName2());
            // A rate of 150 shows as "₹150/BOOK". Any exception while binding is only printed, so
            // the row keeps whatever text the recycled holder last had.
            holder.button.setText("₹"+mItem.getRate()+"/BOOK");
        }catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView description;
        TextView button;
        public ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title_name);
            description = v.findViewById(R.id.description);
            button = v.findViewById(R.id.button);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips taps that arrive while the holder has no position, such as during a
                    // layout change. Otherwise event code 1 goes out with the plan and its current
                    // position.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mListener.clickEvent(1,mItemList.get(getAdapterPosition()),getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {

        }
    }

    public boolean notnull(String data) {
        // True only for a string that is non-null, not blank after trimming and not the literal
        // "null". For example, "  " and "null" give false, and "abc" gives true.
        return data != null && !data.isEmpty() && !data.trim().isEmpty() && !data.equals("null") && !data.equals("");
    }
}
