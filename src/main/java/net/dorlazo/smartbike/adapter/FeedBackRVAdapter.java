/*
 * Feeds a grid of feedback tags to TextTagRVAdapter and keeps a multi-select state: each tag has
 * its own flag, a tap flips it, redraws that one item and then tells the listener. The flags are
 * indexed in step with the item list, so getSelectedItemData walks both together and returns the
 * chosen texts in list order.
 */
package net.dorlazo.smartbike.adapter;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.dorlazo.smartbike.bean.FeedBackItemBean;

/**
 * Feedback tags: a tap toggles a tag; the selected texts are read with getSelectedItemData().
 */
public class FeedBackRVAdapter extends TextTagRVAdapter {

    private final List<FeedBackItemBean> items;
    /**
     * One flag per item, all false at start; its length is fixed from items.size() when the
     * adapter is built.
     */
    private final boolean[] selected;
    private OnFeedBackItemClickListener listener;

    public FeedBackRVAdapter(Context context, List<FeedBackItemBean> items) {
        super(context);
        this.items = items;
        this.selected = new boolean[items.size()];
    }

    public void setOnItemClickListener(OnFeedBackItemClickListener listener) {
        this.listener = listener;
    }

    /** Texts of the selected tags, in grid order. */
    public List<String> getSelectedItemData() {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (selected[i]) result.add(getText(i));
        }
        return result;
    }

    @Override
    String getText(int position) {
        return items.get(position).getItemText();
    }

    @Override
    boolean isSelected(int position) {
        return selected[position];
    }

    @Override
    void onTap(View view, int position) {
        // Flipping rather than setting lets a second tap clear a tag. Only this position is
        // rebound, since no other flag changes.
        selected[position] = !selected[position];
        notifyItemChanged(position);
        if (listener != null) listener.onItemClick(view, getText(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnFeedBackItemClickListener {
        void onItemClick(View view, String data, int position);
    }
}
