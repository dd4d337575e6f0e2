package net.dorlazo.smartbike.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.dorlazo.smartbike.R;
import net.dorlazo.smartbike.bean.FeedBackItemBean;

/**
 * Feedback tags: a tap toggles a tag; the selected texts are read with getSelectedItemData().
 */
public class FeedBackRVAdapter extends RecyclerView.Adapter<FeedBackRVAdapter.ViewHolder> {

    private final Context context;
    private final List<FeedBackItemBean> items;
    private final boolean[] selected;
    private OnFeedBackItemClickListener listener;

    public FeedBackRVAdapter(Context context, List<FeedBackItemBean> items) {
        this.context = context;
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
            if (selected[i]) result.add(items.get(i).getItemText());
        }
        return result;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_feedback_tag, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                selected[position] = !selected[position];
                notifyItemChanged(position);
                if (listener != null) listener.onItemClick(v, items.get(position).getItemText(), position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvText.setText(items.get(position).getItemText());
        boolean on = selected[position];
        holder.tvText.setBackgroundColor(on ? ContextCompat.getColor(context, R.color.theme_light_color) : 0xFFEEEEEE);
        holder.tvText.setTextColor(on ? ContextCompat.getColor(context, R.color.white) : 0xFF333333);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvText;

        ViewHolder(View itemView) {
            super(itemView);
            tvText = (TextView) itemView.findViewById(R.id.tv_item_text);
        }
    }

    public interface OnFeedBackItemClickListener {
        void onItemClick(View view, String data, int position);
    }
}
