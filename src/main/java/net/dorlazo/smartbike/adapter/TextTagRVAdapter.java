/*
 * Shared base for the tag grids: it inflates one text cell per position, wires its click and
 * paints it from what the subclass reports. Subclasses supply getText, isSelected, onTap and
 * getItemCount. onTap must change the selection and call notifyItemChanged, because only a rebind
 * through onBindViewHolder repaints a cell with the new colours.
 */
package net.dorlazo.smartbike.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.dorlazo.smartbike.R;

/**
 * A grid of text tags, the selected ones highlighted; subclasses keep the selection and answer a tap.
 */
abstract class TextTagRVAdapter extends RecyclerView.Adapter<TextTagRVAdapter.ViewHolder> {

    protected final Context context;

    TextTagRVAdapter(Context context) {
        this.context = context;
    }

    abstract String getText(int position);

    abstract boolean isSelected(int position);

    /** Updates the selection for a tap on that position and reports it. */
    abstract void onTap(View view, int position);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_text_tag, parent, false));
        // The listener is set once per holder and reads the position at click time, because a
        // recycled holder is later bound to other positions.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION means the item was removed or the data is being refreshed, so such a
                // click is dropped instead of reaching onTap with -1.
                if (position == RecyclerView.NO_POSITION) return;
                onTap(v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvText.setText(getText(position));
        boolean on = isSelected(position);
        holder.tvText.setBackgroundColor(on ? ContextCompat.getColor(context, R.color.theme_light_color) : 0xFFEEEEEE);
        holder.tvText.setTextColor(on ? ContextCompat.getColor(context, R.color.white) : ContextCompat.getColor(context, R.color.text_dark));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvText;

        ViewHolder(View itemView) {
            super(itemView);
            tvText = itemView.findViewById(R.id.tv_item_text);
        }
    }
}
