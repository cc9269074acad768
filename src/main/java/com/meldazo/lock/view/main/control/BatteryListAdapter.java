/*
 * Shows battery entries in a RecyclerView whose first row acts as a header that can show or hide
 * the rows after it. Every row uses one layout, and onBindViewHolder picks an icon and colour from
 * the level and hides a row's content when its BatteryItem is not expanded. The adapter-level
 * expanded flag and each item's own flag are kept in step by expand and collapse, which set rows 1
 * onwards and rebind them, while the header item is set expanded on every bind. updateItems swaps
 * in a new list and resets everything to collapsed.
 */
package com.meldazo.lock.view.main.control;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldazo.lock.R;

import java.util.List;

public class BatteryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = getClass().getName();
    Context context;
    /**
     * Held by reference, not copied, so a caller's later changes to the list appear on the next
     * bind or notify.
     */
    private List<BatteryItem> items;
    final int TYPE_HEADER = 0;
    final int TYPE_ITEM = 1;

    public BatteryListAdapter(Context applicationContext, List<BatteryItem> batteries) {
        this.context = applicationContext;
        this.items = batteries;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates BatteryViewHolder instances.
        final BatteryViewHolder holder = (BatteryViewHolder) viewHolder;
        BatteryItem item = getItem(position);

        holder.nameText.setText(item.getName());
        int level = item.getLevel();
        // A level of 45 is shown as "45%".
        holder.statusText.setText(level + "%");

        // if header
        if (getItemViewType(position) == TYPE_HEADER) {
            // The header item is forced expanded so it stays visible, and its arrow follows the
            // adapter-wide flag: 180 degrees while the rows below are shown.
            item.setExpanded(true);
            holder.expandIcon.setRotation(expanded ? 180f : 0);
        }

        // set battery icon
        if (level >= 80) {
            holder.statusIcon.setImageResource(R.drawable.ic_battery_full);
            holder.statusIcon.setColorFilter(ContextCompat.getColor(context, R.color.white));
            holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else if (level >= 20) {
            holder.statusIcon.setImageResource(R.drawable.ic_battery_half);
            holder.statusIcon.setColorFilter(ContextCompat.getColor(context, R.color.white));
            holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            if (level >= 0) {
                holder.statusIcon.setImageResource(R.drawable.ic_battery_low);
                holder.statusIcon.setColorFilter(ContextCompat.getColor(context, (R.color.red)));
                holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else {
                // A negative level hides the row, even the header, because this runs after the
                // header was set expanded.
                item.setExpanded(false);
            }
        }

        // GONE removes the row's content from the layout instead of leaving an empty gap.
        if (item.expanded) {
            holder.layout.setVisibility(View.VISIBLE);
        } else {
            holder.layout.setVisibility(View.GONE);
        }

        if (getItemViewType(position) == TYPE_HEADER) {
            // The header becomes a toggle only when there are rows after it to reveal.
            if (getItemCount() > 1) {
                holder.expandIcon.setVisibility(View.VISIBLE);
                holder.layout.setEnabled(true);
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the adapter flag rather than the item flag, since the header item
                        // itself is always expanded.
                        if (expanded) {
                            collapse();
                            holder.expandIcon.setRotation(0);
                        } else {
                            expand();
                            holder.expandIcon.setRotation(180f);
                        }
                    }
                });
                // Returning here skips the reset below, which is meant for non-toggle rows only.
                return;
            }
        }
        // Holders are recycled, so a plain row may still carry a header's arrow and click
        // listener, and these are cleared here.
        holder.expandIcon.setVisibility(View.GONE);
        holder.layout.setEnabled(false);
        holder.layout.setOnClickListener(null);
    }



    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is a header; both types are inflated from the same layout in
        // onCreateViewHolder.
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_fragment_bottom_control_battery, parent, false);
        return new BatteryViewHolder(v);
    }


    static class BatteryViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout layout;
        TextView nameText;
        ImageView statusIcon;
        TextView statusText;
        ImageView expandIcon;


        public BatteryViewHolder(View itemView) {
            super(itemView);
            this.layout = itemView.findViewById(R.id.ctl_fragment_control_battery);

            this.nameText = itemView.findViewById(R.id.tv_fragment_control_battery_name);
            this.statusIcon = itemView.findViewById(R.id.iv_fragment_control_battery_status);
            this.statusText = itemView.findViewById(R.id.tv_fragment_control_battery_status);
            this.expandIcon = itemView.findViewById(R.id.iv_fragment_control_battery_expand);

        }
    }

    /**
     * Shared by the header's click handler and the header's arrow rotation, and reset to false by
     * updateItems.
     */
    private boolean expanded = false;

    /**
     * Starts at index 1 to leave the header alone, and notifyItemChanged rebinds each row so its
     * visibility updates.
     */
    private void expand() {
        expanded = true;
        for (int i = 1; i < getItemCount(); i++) {
            getItem(i).setExpanded(true);
            notifyItemChanged(i);
        }
    }

    private void collapse() {
        expanded = false;
        for (int i = 1; i < getItemCount(); i++) {
            getItem(i).setExpanded(false);
            notifyItemChanged(i);
        }
    }

    private BatteryItem getItem(int i) {
        return items.get(i);
    }

    /**
     * Stores the caller's list reference and collapses all rows, also those of items it showed
     * before. A caller that keeps and mutates the same list must call this again to refresh the
     * view.
     */
    public void updateItems(List<BatteryItem> batteries) {
        this.items = batteries;
        this.expanded = false;
        // The header at index 0 is skipped because binding always sets it expanded.
        for (int i = 1; i < getItemCount(); i++) {
            getItem(i).setExpanded(false);
        }
        this.notifyDataSetChanged();
    }


    /**
     * Name and level are fixed at construction, and only the expanded flag changes, set by the
     * adapter.
     */
    public static class BatteryItem {
        private String name;
        private int level;
        private boolean expanded = false;

        public BatteryItem (String name, int level) {
            this.name = name;
            this.level = level;
            this.expanded = false;
        }

        public String getName() {
            return name;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        public int getLevel() {
            return level;
        }

    }
}
