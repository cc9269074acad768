/*
 * Shows an optional profile header followed by settings rows in a RecyclerView. Positions are
 * shared out by headerCount(): when a header exists it takes position 0 and every settings row
 * moves down by one, so getItemViewType, getItemCount and onBindViewHolder must all apply the same
 * offset. updateAvatar and updateName change the header object in place and ask for position 0 to
 * be rebound, which reloads the photo through Glide. The items list is kept as the reference
 * passed in.
 */
package com.meldazo.lock.view.profile;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meldazo.lock.R;

import java.util.List;

/**
 * The account screen's list: the profile header first (when there is one), then the settings rows.
 */
public class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and read back in onCreateViewHolder to pick the
     * layout.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final Context context;
    private final ProfileHeader header;
    private final List<SettingsItem> items;

    public AccountAdapter(Context context, ProfileHeader header, List<SettingsItem> items) {
        this.context = context;
        this.header = header;
        this.items = items;
    }

    /**
     * 1 when a header was passed in, else 0; this is the offset between adapter positions and
     * indexes into items.
     */
    private int headerCount() {
        return header == null ? 0 : 1;
    }

    /**
     * Without a header these calls do nothing, since position 0 would then be a settings row.
     */
    public void updateAvatar(Uri uri) {
        if (header != null) {
            header.setPhoto(uri);
            notifyItemChanged(0);
        }
    }

    public void updateName(String name) {
        if (header != null) {
            header.setName(name);
            notifyItemChanged(0);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // With a header and 3 items this gives 4, and positions 1 to 3 are the items.
        return headerCount() + items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_account_header, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.item_account_setting, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the position, picks the branch; it matches because
        // onCreateViewHolder built the holder from getItemViewType.
        if (holder instanceof HeaderHolder) {
            HeaderHolder h = (HeaderHolder) holder;
            h.name.setText(header.getName());
            h.id.setText(header.getIdText());
            h.avatar.setOnClickListener(header.getOnAvatarClick());
            // Circle-cropped avatar; ic_avatar shows while loading and when the load fails.
            Glide.with(context)
                    .load(header.getPhoto())
                    .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_avatar).error(R.drawable.ic_avatar))
                    .into(h.avatar);
        } else {
            ItemHolder h = (ItemHolder) holder;
            // Shift back by the header: with a header, position 3 reads items.get(2).
            SettingsItem item = items.get(position - headerCount());
            h.icon.setImageResource(item.getIconRes());
            h.title.setText(item.getTitle());
            h.value.setText(item.getValue());
            // Visibility is set both ways because holders are recycled; a row without a value
            // would otherwise keep a value shown for an earlier row.
            h.value.setVisibility(item.getValue() == null || item.getValue().isEmpty() ? View.GONE : View.VISIBLE);
            h.itemView.setOnClickListener(item.getListener());
        }
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView id;

        HeaderHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.iv_account_avatar);
            name = view.findViewById(R.id.tv_account_name);
            id = view.findViewById(R.id.tv_account_id);
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView value;

        ItemHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_account_setting_icon);
            title = view.findViewById(R.id.tv_account_setting_title);
            value = view.findViewById(R.id.tv_account_setting_value);
        }
    }
}
