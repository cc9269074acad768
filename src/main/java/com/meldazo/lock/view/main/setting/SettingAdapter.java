/*
 * Turns a list of SettingItem objects into RecyclerView rows. getItemViewType asks each item for a
 * number from 1 to 6, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder casts the item and holder back by that number. On each bind it fills text and
 * icons, sets the enabled state through an optional mask, and routes clicks to the item. It may
 * also insert a hint text and moves the item's own child views into the row's container, whose tag
 * remembers which views it took last time. Switch rows can require a confirmation dialog before
 * they toggle, and their root views are collected in switchViews.
 */
package com.meldazo.lock.view.main.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldazo.lock.R;
import com.meldazo.lock.model.item.ActionItem;
import com.meldazo.lock.model.item.ActionWithStatusItem;
import com.meldazo.lock.model.item.DeleteItem;
import com.meldazo.lock.model.item.InfoItem;
import com.meldazo.lock.model.item.SectionItem;
import com.meldazo.lock.model.item.SettingItem;
import com.meldazo.lock.model.item.SwitchItem;
import com.meldazo.lock.view.custom.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the settings list. Each item's getViewType() picks a row layout and holder, and the
 * item's own callbacks handle clicks and switch changes.
 */
public class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String tag = getClass().getName();
    /**
     * The constructor replaces this with the caller's list reference, which may be null;
     * getItemCount treats null as zero rows.
     */
    List<SettingItem> items= new ArrayList<>();
    /**
     * Root views of bound switch rows, each held once; nothing here removes entries, so it keeps
     * rows whose holders are later rebound to other positions.
     */
    List<View> switchViews = new ArrayList<>();
    /**
     * Used to inflate rows and hints and to build the confirmation dialog for locked switches.
     */
    Context context;

    /**
     * Holder for view type 4, built from item_setting_switch; container receives hints and child
     * views, rootItem takes row clicks.
     */
    static class SwitchViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        RelativeLayout rootItem;
        TextView nameText;
        SwitchCompat switchView;

        /**
         * Each field is looked up once here, so binds reuse the views without searching again; an
         * id missing from the layout leaves its field null and the bind that uses it throws.
         */
        public SwitchViewHolder(View pItem) {
            super(pItem);

            container = pItem.findViewById(R.id.ln_parent);
            rootItem = pItem.findViewById(R.id.rl_item);
            nameText = pItem.findViewById(R.id.tv_name);
            switchView = pItem.findViewById(R.id.sw_on);
        }
    }

    /**
     * Holder for view type 3; statusText shows the item's value next to the title and icon.
     */
    static class ActionWithStatusViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        RelativeLayout rootItem;
        TextView nameText;
        TextView statusText;
        ImageView actionIcon;

        public ActionWithStatusViewHolder(View pItem) {
            super(pItem);

            container = pItem.findViewById(R.id.ln_parent);
            rootItem = pItem.findViewById(R.id.rl_item);
            nameText = pItem.findViewById(R.id.tv_name);
            statusText = pItem.findViewById(R.id.tvStatus);
            actionIcon = pItem.findViewById(R.id.iv_action);
        }
    }

    /**
     * Holder for view type 2; infoText shows the item's value, with no icon.
     */
    static class InfoViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        RelativeLayout rootItem;
        TextView nameText;
        TextView infoText;

        public InfoViewHolder(View pItem) {
            super(pItem);

            container = pItem.findViewById(R.id.ln_parent);
            rootItem = pItem.findViewById(R.id.rl_item);
            nameText = pItem.findViewById(R.id.tv_name);
            infoText = pItem.findViewById(R.id.tv_info);
        }
    }

    /**
     * Holder for view type 1: title and icon, with the whole rootItem clickable.
     */
    static class ActionViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        RelativeLayout rootItem;
        TextView nameText;
        ImageView actionIcon;

        public ActionViewHolder(View pItem) {
            super(pItem);

            container = pItem.findViewById(R.id.ln_parent);
            rootItem = pItem.findViewById(R.id.rl_item);
            nameText = pItem.findViewById(R.id.tv_name);
            actionIcon = pItem.findViewById(R.id.iv_action);
        }
    }

    /**
     * Holder for view type 6; unlike the other action rows, clicks are taken by actionIcon rather
     * than the row.
     */
    static class TitleActionViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        RelativeLayout rootItem;
        TextView nameText;
        ImageView actionIcon;

        public TitleActionViewHolder(View pItem) {
            super(pItem);

            container = pItem.findViewById(R.id.ln_parent);
            rootItem = pItem.findViewById(R.id.rl_item);
            nameText = pItem.findViewById(R.id.tv_name);
            actionIcon = pItem.findViewById(R.id.iv_action);
        }
    }

    /**
     * Holder for view type 5, a section header that gets no click listener.
     */
    static class TitleViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        RelativeLayout rootItem;
        TextView nameText;

        public TitleViewHolder(View pItem) {
            super(pItem);

            container = pItem.findViewById(R.id.ln_parent);
            rootItem = pItem.findViewById(R.id.rl_item);
            nameText = pItem.findViewById(R.id.tv_name);
        }
    }

    /**
     * The list is stored as given, not copied, so later changes to it are seen here once the
     * caller notifies the adapter.
     */
    public SettingAdapter(Context pContext, List<SettingItem> pItems) {
        context = pContext;
        items = pItems;
    }

    // Subtitle type 7 puts the view above the container's other children.
    private void addViewAt(LinearLayout pContainer, View pView, int subtitleType) {
        // Any other type, including 0, appends after the last child. For example, type 7 in a
        // container holding [title row] gives [hint, title row].
        if (subtitleType == 7) {
            pContainer.addView(pView, 0);
        }else {
            pContainer.addView(pView);
        }
    }

    /**
     * A null or empty list adds nothing; otherwise the views are appended after the container's
     * current children, in list order. The views that the container took at its last bind leave
     * it first, and a view still shown in another row is taken out of that row.
     */
    @SuppressWarnings("unchecked")
    private void addViews(LinearLayout pContainer, List<View> pViews) {
        // The tag holds the list passed at this container's previous bind. A recycled holder may
        // now show a different item, so those views must leave before the new ones arrive.
        if (pContainer.getTag() != null) {
            for (View view : (List<View>) pContainer.getTag()) {
                pContainer.removeView(view);
            }
        }
        // The tag is set even to null or an empty list, so the next bind simply has nothing to
        // remove.
        pContainer.setTag(pViews);
        if (pViews != null && pViews.size() > 0) {
            for (View view : pViews
            ) {
                // A View can have only one parent, and addView throws IllegalStateException for a
                // child that already has one. This is why the view is detached first.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                pContainer.addView(view);
            }
        }
    }

    /**
     * Walks the whole subtree depth-first, setting every descendant to the same enabled state, and
     * shows the view_mask overlay when disabled. The bind calls this before the hint and new child
     * views are added, so those views keep whatever enabled state they already had.
     */
    private void setGroupEnabled(boolean enabled, ViewGroup viewGroup) {
        View mask = viewGroup.findViewById(R.id.view_mask);
        // Layouts without view_mask only get the enabled flags. findViewById also searches
        // descendants, so the recursive calls may find and set the same mask again, which changes
        // nothing.
        if (mask != null) {
            if (enabled) {
                mask.setVisibility(View.GONE);
            } else {
                mask.setVisibility(View.VISIBLE);
            }
        }

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            final View child = viewGroup.getChildAt(i);
            child.setEnabled(enabled);
            // Nested groups recurse. For example, container > rootItem > switchView disables
            // rootItem at this level and switchView one level down.
            if (child instanceof ViewGroup) {
                setGroupEnabled(enabled, (ViewGroup) child);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so it follows the row's place in the list rather than the
        // item shown there.
        return position;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The holder's type came from getItemViewType, so each case assumes the item at this
        // position is the class matching its own getViewType. A mismatch throws
        // ClassCastException, and a type outside 1 to 6 binds nothing.
        switch (holder.getItemViewType()) {
            case 5:
                final SectionItem sectionItem = (SectionItem) items.get(position);
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                titleViewHolder.nameText.setText(sectionItem.getTitle());
                setGroupEnabled(sectionItem.isEnabled(), titleViewHolder.container);
                addViews(titleViewHolder.container, sectionItem.getChildViews());
                break;
            case 6:
                final DeleteItem deleteItem = (DeleteItem) items.get(position);
                TitleActionViewHolder titleActionViewHolder = (TitleActionViewHolder) holder;
                titleActionViewHolder.nameText.setText(deleteItem.getTitle());
                titleActionViewHolder.actionIcon.setImageResource(deleteItem.getIconRes());
                setGroupEnabled(deleteItem.isEnabled(), titleActionViewHolder.container);
                // A fresh listener captures this bind's item, so a recycled holder never calls the
                // item it showed before.
                titleActionViewHolder.actionIcon.setOnClickListener(view -> {
                    deleteItem.onClick(view);
                });
                addViews(titleActionViewHolder.container, deleteItem.getChildViews());
                break;
            case 1:
                final ActionItem actionItem = (ActionItem) items.get(position);
                ActionViewHolder actionViewHolder = (ActionViewHolder) holder;
                actionViewHolder.nameText.setText(actionItem.getTitle());
                actionViewHolder.actionIcon.setImageResource(actionItem.getIconRes());
                setGroupEnabled(actionItem.isEnabled(), actionViewHolder.container);
                actionViewHolder.rootItem.setOnClickListener(view -> {
                    actionItem.onClick(view);
                });

                if (actionItem.getSubtitle() != null) {
                    // A hint layout is inflated anew on every bind with no parent. Only tvHint is
                    // placed into the container, before or after the existing children depending
                    // on the subtitle type.
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                    View hintLayout = inflater.inflate(R.layout.layout_setting_hint, null);
                    TextView tvHint = hintLayout.findViewById(R.id.tv_hint);
                    tvHint.setText(actionItem.getSubtitle());
                    // Looks in the container for a view carrying the freshly inflated hint
                    // layout's id and removes the first one found.
                    View v = actionViewHolder.container.findViewById(hintLayout.getId());
                    if (v != null) {
                        actionViewHolder.container.removeView(v);
                    }
                    this.addViewAt(actionViewHolder.container, tvHint, actionItem.getSubtitleType());
                }

                // Runs after the hint, so with any subtitle type but 7 the hint sits before this
                // bind's child views.
                addViews(actionViewHolder.container, actionItem.getChildViews());
                break;
            case 2:
                final InfoItem infoItem = (InfoItem) items.get(position);
                InfoViewHolder infoViewHolder = (InfoViewHolder) holder;
                infoViewHolder.nameText.setText(infoItem.getTitle());
                infoViewHolder.infoText.setText(infoItem.getValue());
                setGroupEnabled(infoItem.isEnabled(), infoViewHolder.container);
                infoViewHolder.rootItem.setOnClickListener(view -> {
                    infoItem.onClick(view);
                });

                // Same hint steps as the action row, using the info item's subtitle and subtitle
                // type.
                if (infoItem.getSubtitle() != null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                    View hintLayout = inflater.inflate(R.layout.layout_setting_hint, null);
                    TextView tvHint = hintLayout.findViewById(R.id.tv_hint);
                    tvHint.setText(infoItem.getSubtitle());
                    View v = infoViewHolder.container.findViewById(hintLayout.getId());
                    if (v != null) {
                        infoViewHolder.container.removeView(v);
                    }
                    this.addViewAt(infoViewHolder.container, tvHint, infoItem.getSubtitleType());
                }

                addViews(infoViewHolder.container, infoItem.getChildViews());
                break;
            case 3:
                final ActionWithStatusItem actionWithStatusItem = (ActionWithStatusItem) items.get(position);
                ActionWithStatusViewHolder actionWithStatusViewHolder = (ActionWithStatusViewHolder) holder;
                actionWithStatusViewHolder.nameText.setText(actionWithStatusItem.getTitle());
                actionWithStatusViewHolder.statusText.setText(actionWithStatusItem.getValue());
                actionWithStatusViewHolder.actionIcon.setImageResource(actionWithStatusItem.getIconRes());
                setGroupEnabled(actionWithStatusItem.isEnabled(), actionWithStatusViewHolder.container);
                actionWithStatusViewHolder.rootItem.setOnClickListener(view -> {
                    actionWithStatusItem.onClick(view);
                });

                // Same hint steps as the action row, for the status row.
                if (actionWithStatusItem.getSubtitle() != null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                    View hintLayout = inflater.inflate(R.layout.layout_setting_hint, null);
                    TextView tvHint = hintLayout.findViewById(R.id.tv_hint);
                    tvHint.setText(actionWithStatusItem.getSubtitle());
                    View v = actionWithStatusViewHolder.container.findViewById(hintLayout.getId());
                    if (v != null) {
                        actionWithStatusViewHolder.container.removeView(v);
                    }
                    this.addViewAt(actionWithStatusViewHolder.container, tvHint, actionWithStatusItem.getSubtitleType());
                }

                addViews(actionWithStatusViewHolder.container, actionWithStatusItem.getChildViews());
                break;
            case 4:
                final SwitchItem switchItem = (SwitchItem) items.get(position);
                final SwitchViewHolder switchViewHolder = (SwitchViewHolder) holder;
                // Each row is kept once, however often its holder is rebound.
                if (!switchViews.contains(switchViewHolder.rootItem))
                    switchViews.add(switchViewHolder.rootItem);
                switchViewHolder.nameText.setText(switchItem.getTitle());
                // The item this holder showed before must not hear the new item's state.
                switchViewHolder.switchView.setOnCheckedChangeListener(null);
                // This must come after the listener was cleared and before the new one is attached
                // at the end of this case; otherwise loading the state would report a change to an
                // item.
                switchViewHolder.switchView.setChecked(switchItem.isChecked());
                setGroupEnabled(switchItem.isEnabled(), switchViewHolder.container);
                switchViewHolder.rootItem.setOnClickListener(v -> {
                    switchItem.onClick(v);
                });

                // Same hint steps as the action row, placed in the switch row's container.
                if (switchItem.getSubtitle() != null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                    View hintLayout = inflater.inflate(R.layout.layout_setting_hint, null);
                    TextView tvHint = hintLayout.findViewById(R.id.tv_hint);
                    tvHint.setText(switchItem.getSubtitle());
                    View v = switchViewHolder.container.findViewById(hintLayout.getId());
                    if (v != null) {
                        switchViewHolder.container.removeView(v);
                    }
                    this.addViewAt(switchViewHolder.container, tvHint, switchItem.getSubtitleType());
                }

                if (switchItem.isLocked()) {
                    // The switch only toggles after the user confirms in a dialog.
                    switchViewHolder.switchView.setOnTouchListener((view, motionEvent) -> {
                        // Returning true for every touch event keeps the switch from toggling on
                        // its own. Only the finger lift opens the dialog, so one tap shows one
                        // dialog.
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            // State is captured at the tap. For example, a switch that is on when
                            // tapped is turned off by OK, while Cancel leaves it on.
                            boolean currentState = switchViewHolder.switchView.isChecked();
                            CustomDialog.TwoButtonDialog twoButtonDialog =
                                    new CustomDialog.TwoButtonDialog(context, switchItem.getDialogTitle(), switchItem.getDialogMessage());
                            twoButtonDialog.setPositiveButtonRes(R.string.btn_ok, dialog -> {
                                dialog.dismiss();
                                // This programmatic change reaches the checked-change listener
                                // attached below, so a confirmed toggle still reaches
                                // notifyChecked.
                                switchViewHolder.switchView.setChecked(!currentState);
                            }).setNegativeButtonRes(R.string.btn_cancel, dialog -> {
                                dialog.dismiss();
                            }).show();
                        }
                        return true;
                    });
                } else {
                    // A holder that showed a locked item must not keep its confirmation.
                    switchViewHolder.switchView.setOnTouchListener(null);
                }
                // Attached last, so only changes after the bind are reported, whether from a
                // direct tap on an unlocked switch or from the dialog's OK.
                switchViewHolder.switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    switchItem.notifyChecked(switchViewHolder.rootItem, buttonView, isChecked);
                });
                // Child views go in last, after any hint, so they follow the hint in the container
                // unless the hint was placed first by type 7.
                addViews(switchViewHolder.container, switchItem.getChildViews());
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The number each item returns must be one that onCreateViewHolder handles, from 1 to 6,
        // and it must match the item's class for the casts in onBindViewHolder.
        return items.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each case inflates with the RecyclerView as parent but attachToRoot false. The row gets
        // layout params from the parent, while the RecyclerView attaches it itself.
        switch (viewType) {
            case 5:
                return new TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_setting_title, parent, false));
            case 6:
                return new TitleActionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_setting_title_action, parent, false));
            case 1:
                return new ActionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_setting_action, parent, false));
            case 2:
                return new InfoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_setting_info, parent, false));
            case 3:
                return new ActionWithStatusViewHolder(LayoutInflater.from(context).inflate(R.layout.item_setting_action_with_status, parent, false));
            case 4:
                return new SwitchViewHolder(LayoutInflater.from(context).inflate(R.layout.item_setting_switch, parent, false));
        }
        // Reached only for a view type with no case above, which leaves no holder for that row.
        return null;
    }
}
