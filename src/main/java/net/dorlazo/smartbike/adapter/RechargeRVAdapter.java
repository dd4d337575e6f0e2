package net.dorlazo.smartbike.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.dorlazo.smartbike.R;

/**
 * Recharge amounts: one is highlighted at a time, position 0 at start (RechargeActivity's
 * default sum).
 */
public class RechargeRVAdapter extends RecyclerView.Adapter<RechargeRVAdapter.ViewHolder> {

    private final Context context;
    private final List<String> items;
    private int selectedPosition = 0;
    private OnRecyclerViewItemClickListener listener;

    public RechargeRVAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_recharge_amount, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                int old = selectedPosition;
                selectedPosition = position;
                notifyItemChanged(old);
                notifyItemChanged(position);
                if (listener != null) listener.onItemClick(v, items.get(position), position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvText.setText(items.get(position));
        boolean on = position == selectedPosition;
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

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, String data, int position);
    }
}
