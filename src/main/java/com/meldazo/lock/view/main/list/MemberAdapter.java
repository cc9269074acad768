/*
 * Feeds a RecyclerView with one swipeable row per User, showing the name, a keypad label, a
 * blocked marker and a circular avatar, with a pulled-out right panel holding block or unblock and
 * remove buttons. onCreateViewHolder inflates item_user_list into a MemberViewHolder, and
 * bindViewHolder fills it from getUser and wires the buttons to OnMemberActionListener, closing
 * every open row after each action. The list is held by reference and replaced through setUsers,
 * which redraws all rows.
 */
package com.meldazo.lock.view.main.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.constraint.ConstraintLayout;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.meldazo.lock.R;
import com.meldazo.lock.model.User;

import java.util.List;

public class MemberAdapter extends RecyclerSwipeAdapter {

    /**
     * Set once at construction and final, so every button callback goes to this instance, even
     * when it is null.
     */
    private final MemberAdapter.OnMemberActionListener listener;
    /**
     * Held by reference, not copied; null is allowed and makes getItemCount report zero.
     */
    private List<User> users;
    private Context context;

    public MemberAdapter(Context context, List<User> data, OnMemberActionListener listener) {
        this.users = data;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Must match the id MemberViewHolder looks up for swipeLayout, so the swipe base class
        // finds the same SwipeLayout in each row.
        return R.id.swipe;
    }

    // Every position gets its own view type.
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * viewType is ignored because every row inflates the same layout, unattached (false) so
     * RecyclerView can add it itself.
     */
    public MemberViewHolder createMemberViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_list, viewGroup, false);
        return new MemberViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (users == null)
            return 0;
        return users.size();
    }

    /**
     * No bounds check: pos must be in 0..getItemCount()-1, or the List throws.
     */
    public User getUser(int pos) {
        return this.users.get(pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMemberViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MemberViewHolder) holder, position);
    }

    /**
     * Both branches below set every view, so a holder that is bound again keeps nothing from an
     * earlier user.
     */
    public void bindViewHolder(final MemberViewHolder viewHolder, final int position) {
        final User user = this.getUser(position);

        viewHolder.nameView.setText(user.getUser_name());

        viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.rightWrapper);

        // A ble_id of 0 or more is formatted into the keypad string resource; a negative one, such
        // as -1, leaves the label blank.
        viewHolder.keypadView.setText(
                user.getBle_id() >= 0
                        ? context.getResources().getString(R.string.fragment_user_keypad_id, user.getBle_id())
                        : ""
        );

        // Blocked users show the marker and get an unblock button, and the others hide it with
        // GONE and get a block button.
        if (user.isBlock()) {
            viewHolder.blockedView.setVisibility(View.VISIBLE);
            viewHolder.blockView.setText(R.string.btn_unblock);
            viewHolder.blockView.setOnClickListener(vi -> {
                this.listener.onUnblockUser(users.get(position));
                mItemManger.closeAllItems();
            });
        } else {
            viewHolder.blockedView.setVisibility(View.GONE);
            viewHolder.blockView.setText(R.string.btn_block);
            viewHolder.blockView.setOnClickListener(vi -> {
                this.listener.onBlockUser(users.get(position));
                mItemManger.closeAllItems();
            });
        }

        viewHolder.removeView.setOnClickListener(v -> {
            this.listener.onRemoveUser(users.get(position));
            mItemManger.closeAllItems();
        });

        // The default avatar shows while loading and also when the load fails.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_avatar)
                .error(R.drawable.ic_avatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(context)
                .asBitmap()
                .load(user.getAvatar())
                .apply(options)
                .into(new BitmapImageViewTarget(viewHolder.avatarView) {
                    @Override
                    protected void setResource(Bitmap bitmap) {
                        RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                        roundDrawable.setCircular(true);
                        viewHolder.avatarView.setImageDrawable(roundDrawable);
                    }
                });

        // A tap on the surface closes an open row and otherwise opens it toward the right edge,
        // where rightWrapper was attached.
        viewHolder.swipeLayout.getSurfaceView().setOnClickListener(v -> {
            if (viewHolder.swipeLayout.getOpenStatus() == SwipeLayout.Status.Open)
                viewHolder.swipeLayout.close();
            else
                viewHolder.swipeLayout.open(true, SwipeLayout.DragEdge.Right);
        });

        // Registers the row with the item manager inherited from RecyclerSwipeAdapter, the same
        // one closeAllItems uses, so open state follows position.
        mItemManger.bindView(viewHolder.itemView, position);
    }

    /**
     * Adopts the new list by reference and redraws every row; passing null empties the list.
     */
    public void setUsers(List<User> users) {
        this.users = users;
        this.notifyDataSetChanged();
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout contentLayout;
        SwipeLayout swipeLayout;

        LinearLayout rightWrapper;
        TextView blockView;
        TextView removeView;

        ImageView avatarView;
        TextView blockedView;
        TextView nameView;
        TextView keypadView;

        public MemberViewHolder(View itemView) {
            super(itemView);
            this.contentLayout = itemView.findViewById(R.id.ctl_item_user_list);
            this.swipeLayout = itemView.findViewById(R.id.swipe);
            this.rightWrapper = itemView.findViewById(R.id.ln_item_user_wrapper_right);

            this.blockView = itemView.findViewById(R.id.tv_item_user_block);
            this.removeView = itemView.findViewById(R.id.tv_item_user_remove);

            this.avatarView = itemView.findViewById(R.id.iv_item_user_avatar);
            this.blockedView = itemView.findViewById(R.id.tv_item_user_blocked);
            this.nameView = itemView.findViewById(R.id.tv_item_user_name);
            this.keypadView = itemView.findViewById(R.id.tv_item_user_keypad);
        }
    }

    public interface OnMemberActionListener {
        void onRemoveUser(User user);
        void onBlockUser(User user);
        void onUnblockUser(User user);
    }
}
