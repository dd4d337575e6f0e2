/*
 * Single-select form of the tag grid: it stores one selected index instead of flags, so isSelected
 * compares each position against it and a tap moves it. After a tap both the old and the new cells
 * are rebound so the old highlight clears, then the listener gets the tapped amount text.
 */
package net.dorlazo.smartbike.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Recharge amounts: one is highlighted at a time, position 0 at start (RechargeActivity's
 * default sum).
 */
public class RechargeRVAdapter extends TextTagRVAdapter {

    private final List<String> items;
    private int selectedPosition = 0;
    private OnRecyclerViewItemClickListener listener;

    public RechargeRVAdapter(Context context, List<String> items) {
        super(context);
        this.items = items;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    String getText(int position) {
        return items.get(position);
    }

    @Override
    boolean isSelected(int position) {
        return position == selectedPosition;
    }

    @Override
    void onTap(View view, int position) {
        int old = selectedPosition;
        selectedPosition = position;
        // Rebinding the old position first clears its highlight; when the same amount is tapped
        // again both calls name one position and it simply redraws twice.
        notifyItemChanged(old);
        notifyItemChanged(position);
        if (listener != null) listener.onItemClick(view, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, String data, int position);
    }
}
