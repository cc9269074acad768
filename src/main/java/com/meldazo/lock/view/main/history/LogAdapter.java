/*
 * Shows a device's action log entries in a RecyclerView: each non-null entry becomes a log row and
 * each null entry becomes a progress footer. The owner replaces the whole list through setLogs.
 * getItemViewType then picks the row type for each position, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it. For a log row, the action type picks a label
 * string and a lock icon and decides between a tall row with avatar and user name or a short row
 * without them. The position decides which timeline connector lines are drawn. Avatars load
 * asynchronously through Glide and are shown as circles.
 */
package com.meldazo.lock.view.main.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.meldazo.lock.R;
import com.meldazo.lock.model.ActionLog;
import com.meldazo.lock.util.DateTimeConverter;

import java.util.ArrayList;
import java.util.List;

public class LogAdapter extends RecyclerView.Adapter {
    private static final String TAG = "LogAdapter";

    /**
     * Supplies the resources, strings, colors and Glide request scope used on every bind.
     */
    private final Context context;
    /**
     * Cleared and refilled in place by setLogs, so this list object is never replaced and any
     * reference held to it sees the new content. It may hold null entries, which getItemViewType
     * turns into progress rows.
     */
    public List<ActionLog> logs = new ArrayList<>();

    public LogAdapter(Context context, RecyclerView rv, LogCallback callback) {
        this.context = context;
    }

    /**
     * Colors the indeterminate spinner with R.color.primary. Below Lollipop the drawable is
     * wrapped, tinted and unwrapped through DrawableCompat; from Lollipop on, an SRC_IN color
     * filter is applied to the drawable directly.
     */
    private void tintProgressBar(ProgressBar progressBar) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            Drawable wrapDrawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(context, R.color.primary));
            progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(wrapDrawable));
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.primary), android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Returns 1 for a real log and 0 for a null entry, and onCreateViewHolder maps these two
        // values to the two layouts.
        return logs.get(position) != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return logs.size();
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The branch is chosen by the holder's class, not by the entry; a progress holder comes
        // only from view type 0, so the else branch never reads the log.
        if (holder instanceof LogViewHolder) {
            LogViewHolder logViewHolder = (LogViewHolder) holder;

            ActionLog log = logs.get(position);
            final Resources res = context.getResources();
            // Converts dp to pixels with rounding. At density 2.0 the low row is 64 * 2 + 0.5 =
            // 128.5, which becomes 128 px, and the high row 104 * 2 + 0.5 = 208.5 becomes 208 px;
            // at density 1.5 they are 96 and 156 px.
            final float dp = res.getDisplayMetrics().density;

            int lowheight = (int) (64 * dp + 0.5f);
            int highheight = (int) (104 * dp + 0.5f);

            String actionContent = "";
            // Formats the log's action time and writes it into timeText.
            DateTimeConverter dateTimeConverter = new DateTimeConverter(context, log.getAction_time());
            dateTimeConverter.showTime(logViewHolder.timeText, log.getAction_time());
            int idType = log.getAction_type();
            Log.d(TAG, "idType: " + idType);
            // Each case sets the label and the icon. Types 6, -6 and -11 use the unlock icon; 5,
            // -5, -10 and -9 use the lock icon; every other listed case uses the default icon. A
            // type that no case matches leaves actionContent as the empty string.
            switch (idType) {
                case 2:
                    actionContent = context.getString(R.string.action_register);
                    logViewHolder.lockIcon.setImageResource(R.drawable.ic_action_default);
                    break;
                case 1:
                    actionContent = context.getString(R.string.action_login);
                    logViewHolder.lockIcon.setImageResource(R.drawable.ic_action_default);
                    break;
                case 7:
                    actionContent = context.getString(R.string.action_login_new_key);
                    logViewHolder.lockIcon.setImageResource(R.drawable.ic_action_default);
                    break;
                case 3:
                    actionContent = context.getString(R.string.action_remove_user);
                    logViewHolder.lockIcon.setImageResource(R.drawable.ic_action_default);
                    break;
                case 6:
                    actionContent = context.getString(R.string.action_open);
                    logViewHolder.lockIcon.setImageResource(R.drawable.ic_action_unlock);
                    break;
                case -6:
                    actionContent = context.getString(R.string.action_open_manual);
                    logViewHolder.lockIcon.setImageResource(R.drawable.ic_action_unlock);
                    break;
                case -11:
                    Log.d(TAG, "ACTION_OPEN_PASSCODE: ");
                    actionContent = context.getString(R.string.action_open_passcode);
                    logViewHolder.lockIcon.setImageResource(R.drawable.ic_action_unlock);
                    break;
                case 5:
                    actionContent = context.getString(R.string.action_close);
                    logViewHolder.lockIcon.setImageResource(R.drawable.ic_action_lock);
                    break;
                case -5:
                    actionContent = context.getString(R.string.action_close_manual);
                    logViewHolder.lockIcon.setImageResource(R.drawable.ic_action_lock);
                    break;
                case -10:
                    actionContent = context.getString(R.string.action_close_passcode);
                    logViewHolder.lockIcon.setImageResource(R.drawable.ic_action_lock);
                    break;
                case -9:
                    actionContent = context.getString(R.string.action_auto_close);
                    logViewHolder.lockIcon.setImageResource(R.drawable.ic_action_lock);
                    break;
                case 4:
                    actionContent = context.getString(R.string.action_unblock);
                    logViewHolder.lockIcon.setImageResource(R.drawable.ic_action_default);
                    break;
                case 9:
                    actionContent = context.getString(R.string.action_blocked);
                    logViewHolder.lockIcon.setImageResource(R.drawable.ic_action_default);
                    break;
                case 15:
                    actionContent = context.getString(R.string.action_reset);
                    logViewHolder.lockIcon.setImageResource(R.drawable.ic_action_default);
                    break;
                case 12:
                    actionContent = context.getString(R.string.action_change_setting_autolock);
                    logViewHolder.lockIcon.setImageResource(R.drawable.ic_action_default);
                    break;
                case 14:
                    actionContent = context.getString(R.string.action_change_setting_warning_level);
                    logViewHolder.lockIcon.setImageResource(R.drawable.ic_action_default);
                    break;
                case 13:
                    actionContent = context.getString(R.string.action_change_setting_warning_method);
                    logViewHolder.lockIcon.setImageResource(R.drawable.ic_action_default);
                    break;
            }

            //clear view
            logViewHolder.lineAbove.setVisibility(View.VISIBLE);
            logViewHolder.lineBelow.setVisibility(View.VISIBLE);
            logViewHolder.lineEnd.setVisibility(View.VISIBLE);
            // Holders are recycled, so all three lines are reset to visible just above and then
            // hidden by position. Position 0 hides the line above, and the last position hides
            // both lower lines. In a one-item list (position 0, size 1) all three are hidden.
            if (position == 0) logViewHolder.lineAbove.setVisibility(View.INVISIBLE);
            if (position + 1 == logs.size()) {
                logViewHolder.lineBelow.setVisibility(View.INVISIBLE);
                logViewHolder.lineEnd.setVisibility(View.INVISIBLE);
            }

            logViewHolder.actionText.setText(actionContent);

            // Only positive action types get the tall row with avatar and name; zero and negative
            // types, for example -6, get the short row with both hidden. The height is written
            // into the existing layout params, which the next layout pass uses.
            if(log.getAction_type() > 0){
                logViewHolder.logRow.getLayoutParams().height = highheight;
                logViewHolder.avatarView.setVisibility(View.VISIBLE);
                logViewHolder.userNameText.setVisibility(View.VISIBLE);

                logViewHolder.userNameText.setText(log.getUser_name());

                // The placeholder shows while loading, and the bitmap is center-cropped to a 40 x
                // 40 pixel size before it reaches the target below.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.ic_avatar)
                        .centerCrop()
                        .override(40, 40);
                // The avatar is loaded asynchronously into the holder's view. The bitmap is set as
                // a circular drawable built by RoundedBitmapDrawableFactory, replacing the default image handling.
                Glide.with(context).asBitmap()
                        .load(log.getAvatar())
                        .apply(options)
                        .into(new BitmapImageViewTarget(logViewHolder.avatarView) {
                            @Override
                            protected void setResource(Bitmap bmp) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(context.getResources(), bmp);
                                circularBitmapDrawable.setCircular(true);
                                logViewHolder.avatarView.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }else{
                // The views are made INVISIBLE rather than GONE, so they still take their space
                // inside the shorter row.
                logViewHolder.logRow.getLayoutParams().height = lowheight;
                logViewHolder.avatarView.setVisibility(View.INVISIBLE);
                logViewHolder.userNameText.setVisibility(View.INVISIBLE);
            }
        } else {
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            // The footer spinner is shown only past position 10; at position 10 or lower it is set
            // to GONE and takes no space.
            if (position > 10) {

                // Tinting runs on every bind of a visible spinner, before it is made indeterminate
                // and shown.
                tintProgressBar(progressViewHolder.progressBar);
                progressViewHolder.progressBar.setIndeterminate(true);
                progressViewHolder.progressBar.setVisibility(View.VISIBLE);
            } else {
                progressViewHolder.progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Copies the given entries into the adapter's own list instead of keeping the caller's list,
     * then redraws every row. It must run on the main thread, which LogFragment ensures through
     * recyclerView.post. An empty argument empties the list.
     */
    public void setLogs(List<ActionLog> logs) {
        this.logs.clear();
        this.logs.addAll(logs);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 1 inflates a log row; every other type gets the progress layout, which matches
        // getItemViewType(position).
        if (viewType == 1) {
            // Inflated with attachToRoot false, because RecyclerView attaches the row view itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_log, parent, false);
            return new LogViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_log_progressbar, parent, false);
            return new ProgressViewHolder(itemView);
        }
    }

    /**
     * Looks up every view of a log row by id once, so that each later bind only sets values.
     */
    public class LogViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout logRow;
        private ImageView avatarView, lockIcon;
        private TextView actionText, userNameText, timeText;
        private View lineAbove, lineBelow, lineEnd;

        public LogViewHolder(View v) {
            super(v);
            logRow = (RelativeLayout) v.findViewById(R.id.rl_item_log);
            avatarView = (ImageView) v.findViewById(R.id.img_avatar);
            lockIcon = (ImageView) v.findViewById(R.id.ic_lock);
            actionText = (TextView) v.findViewById(R.id.tv_action);
            userNameText = (TextView) v.findViewById(R.id.tv_avatar);
            timeText = (TextView) v.findViewById(R.id.tv_time);
            lineAbove = v.findViewById(R.id.line_above);
            lineBelow = v.findViewById(R.id.line_below);
            lineEnd = v.findViewById(R.id.line_end);
        }
    }

    /**
     * Holds the single spinner of the footer row, which onBindViewHolder shows or hides by
     * position.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.pb_history);
        }
    }
}
