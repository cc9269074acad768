/*
 * Feeds a RecyclerView with one swipeable row per Booking, showing the guest name, formatted
 * passcode, and start and end times, with a pulled-out panel holding share and remove buttons
 * wired to OnPasscodeActionListener. The bookings list is held by reference and kept ordered by
 * created_at, newest first. addBooking and setBookings re-sort it and redraw every row, while
 * removeBookingAt animates a single removal. addBooking skips a booking whose id is already
 * present.
 */
package com.meldazo.lock.view.main.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.meldazo.lock.R;
import com.meldazo.lock.model.Booking;
import com.meldazo.lock.util.PasscodeFormatter;
import com.meldazo.lock.view.main.passcode.DateTextFormatter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PasscodeAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    private List<Booking> bookings;

    private Context context;

    private OnPasscodeActionListener listener;

    /**
     * Used by DateTextFormatter for both times; the \n puts day, month and year on one line and
     * the 12-hour hour with its AM/PM marker on the next.
     */
    private String dateFormat = "dd MMM yyyy\nhh a";


    public PasscodeAdapter(List<Booking> bookings, Context context, OnPasscodeActionListener listener) {
        this.bookings = bookings;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates from the constructor's context, not the parent's, and ignores viewType because
        // every row shares one layout.
        View view = LayoutInflater.from(context).inflate(R.layout.item_passcode, parent, false);
        return new PasscodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PasscodeViewHolder viewHolder = (PasscodeViewHolder) holder;
        final Booking booking = bookings.get(position);

        viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.rightWrapper);

        viewHolder.guestNameView.setText(booking.getGuest_name());
        viewHolder.passcodeView.setText(PasscodeFormatter.format(booking.getPasscode()));
        viewHolder.startTimeView.setText(DateTextFormatter.formatMillis(booking.getStart_time(), dateFormat));
        viewHolder.endTimeView.setText(DateTextFormatter.formatMillis(booking.getEnd_time(), dateFormat));

        // Sharing leaves the row open; removing closes every open row after the callback.
        viewHolder.shareView.setOnClickListener(vi -> listener.onSharePasscode(booking));

        viewHolder.removeView.setOnClickListener(vi -> {
            listener.onRemovePasscode(booking);
            mItemManger.closeAllItems();
        });

        // A tap on the surface closes an open row and otherwise opens it toward the right-edge
        // panel.
        viewHolder.swipeLayout.getSurfaceView().setOnClickListener(v -> {
            if (viewHolder.swipeLayout.getOpenStatus() == SwipeLayout.Status.Open)
                viewHolder.swipeLayout.close();
            else
                viewHolder.swipeLayout.open(true, SwipeLayout.DragEdge.Right);
        });

        // Lets the inherited item manager track this row's open state by position, which is the
        // state closeAllItems resets.
        mItemManger.bindView(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        if (bookings == null)
            return 0;
        return bookings.size();
    }

    public class PasscodeViewHolder extends RecyclerView.ViewHolder {
        SwipeLayout swipeLayout;

        LinearLayout rightWrapper;
        TextView shareView;
        TextView removeView;

        TextView guestNameView;
        TextView passcodeView;
        TextView startTimeView;
        TextView endTimeView;

        public PasscodeViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);

            rightWrapper = itemView.findViewById(R.id.ln_item_passcode_wrapper_right);
            shareView = itemView.findViewById(R.id.tv_item_passcode_share);
            removeView = itemView.findViewById(R.id.tv_item_passcode_remove);

            guestNameView = itemView.findViewById(R.id.tv_item_guest_name);
            passcodeView = itemView.findViewById(R.id.tv_item_passcode);
            startTimeView = itemView.findViewById(R.id.tv_item_passcode_start_time);
            endTimeView = itemView.findViewById(R.id.tv_item_passcode_end_time);
        }
    }

    public interface OnPasscodeActionListener {
        void onSharePasscode(Booking booking);
        void onRemovePasscode(Booking booking);
    }

    // Newest bookings first.
    public void sortBookings() {
        Collections.sort(this.bookings, new Comparator<Booking>() {
            @Override
            public int compare(Booking o1, Booking o2) {
                long o2createdTime = o2.getCreated_at();
                long o1createdTime = o1.getCreated_at();

                // Comparing o2 against o1 reverses the order: with created_at 100 for o1 and 200
                // for o2 it returns 1, so o2 sorts first. Equal times give 0, and
                // Collections.sort, being stable, keeps their order.
                return o2createdTime < o1createdTime ? -1 : (o2createdTime == o1createdTime ? 0 : 1);
            }
        });
    }

    public boolean containsBooking(String bookingId) { return findPositionByBookingId(bookingId) != -1;}

    /**
     * A linear scan that returns the index of the first match, or -1 if there is none; bookingId
     * must not be null, since equals is called on it.
     */
    public int findPositionByBookingId(String bookingId) {
        for (int i = 0; i < getItemCount(); i ++) {
            if (bookingId.equals(this.bookings.get(i).getBooking_id())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A booking whose id is already listed is dropped. Otherwise it joins the shared list, which
     * is re-sorted, so its row may land anywhere and all rows are redrawn.
     */
    public void addBooking(Booking booking) {
        if (!containsBooking(booking.getBooking_id())) {
            this.bookings.add(booking);
            this.sortBookings();
            this.notifyDataSetChanged();
        }
    }

    /**
     * Copies list's elements into the adapter's own list instead of adopting list, then re-sorts
     * and redraws all rows.
     */
    public void setBookings(List<Booking> list) {
        this.bookings.clear();
        this.bookings.addAll(list);
        this.sortBookings();
        this.notifyDataSetChanged();
    }

    public void removeBookingAt(int position) {
        // An index past the end, such as 3 in a list of 3, is ignored; a valid one removes the
        // item and notifies just that row.
        if (position <= getItemCount() - 1) {
            this.bookings.remove(position);
            this.notifyItemRemoved(position);
        }
    }
}
