/*
 * Builds dialogs on top of AlertDialog that all inflate one shared layout and reveal only the
 * parts they need: title, icon, message, buttons, a progress bar, a list or input fields. The base
 * class keeps the inflated view in contentView, and its setters look views up inside it by id.
 * Each subclass constructor therefore runs its own setupView before calling any setter.
 * InputDialog keeps one validity flag per constrained field and enables or disables the positive
 * button from those flags. ListDialog drives a ListView whose adapter checks one selected row.
 * Button clicks and list taps are passed, together with the dialog itself, to the listener
 * interfaces in DialogListeners.
 */
package com.meldazo.lock.view.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldazo.lock.R;
import com.meldazo.lock.util.DrawableUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base for every dialog below. The constructor swaps the window background for a transparent one,
 * and the overridden setters write into the custom layout rather than AlertDialog's built-in title
 * and message areas.
 */
public class CustomDialog extends AlertDialog {

    /**
     * Stays null until a subclass's setupView inflates the layout. Every setter in this class
     * dereferences it, so calling one before setupView throws a NullPointerException.
     */
    View contentView;

    protected CustomDialog(Context context) {
        super(context);

        // If getWindow() returns null, the exception is swallowed and the window keeps its default
        // background.
        try {
            this.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
        } catch (NullPointerException ignore) {

        }
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Resolves the resource to text and then goes through the setMessage override, so the message
     * view is also made visible and its parent's padding adjusted.
     */
    public void setMessageRes(int messageId) {
        setMessage(getContext().getText(messageId));
    }

    /**
     * Makes the title image visible and sets its bottom padding to 8. That value goes to
     * setPadding as raw pixels, not dp. The parent is cast to RelativeLayout, so the layout must
     * nest the image directly in one; the other three padding sides are kept.
     */
    @Override
    public void setIcon(int resId) {
        ImageView img = (ImageView) contentView.findViewById(R.id.iv_dialog_title);
        img.setVisibility(View.VISIBLE);
        img.setImageResource(resId);


        RelativeLayout rl = (RelativeLayout) img.getParent();
        rl.setPadding(rl.getPaddingLeft(), rl.getPaddingTop(), rl.getPaddingRight(), 8);
    }

    /**
     * Drawable variant of the resource overload above, with the same visibility and padding steps.
     */
    @Override
    public void setIcon(Drawable img) {
        ImageView icon_view = (ImageView) contentView.findViewById(R.id.iv_dialog_title);
        icon_view.setVisibility(View.VISIBLE);
        icon_view.setImageDrawable(img);

        RelativeLayout rl = (RelativeLayout) icon_view.getParent();
        rl.setPadding(rl.getPaddingLeft(), rl.getPaddingTop(), rl.getPaddingRight(), 8);
    }

    /**
     * Writes into the layout's own message view instead of AlertDialog's message area. It uses the
     * same RelativeLayout cast and 8-pixel bottom padding as the icon and title setters.
     */
    @Override
    public void setMessage(CharSequence message) {
        TextView tvMessage = (TextView) contentView.findViewById(R.id.tv_dialog_message);
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText(message);

        RelativeLayout rl = (RelativeLayout) tvMessage.getParent();
        rl.setPadding(rl.getPaddingLeft(), rl.getPaddingTop(), rl.getPaddingRight(), 8);
    }

    /**
     * Resolves the resource and delegates to the CharSequence overload, so both paths share one
     * implementation.
     */
    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    /**
     * Reveals the custom title view and sets its parent's bottom padding to 8 pixels. It assumes
     * that parent is a RelativeLayout.
     */
    @Override
    public void setTitle(CharSequence title) {
        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_dialog_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);

        RelativeLayout rl = (RelativeLayout) tvTitle.getParent();
        rl.setPadding(rl.getPaddingLeft(), rl.getPaddingTop(), rl.getPaddingRight(), 8);
    }

    /**
     * Dialog that stacks input fields in the layout's container. The positive button is enabled
     * only while every validity slot is true, and on confirm the listener receives all added
     * views.
     */
    public static class InputDialog extends CustomDialog {

        /**
         * The LinearLayout from the inflated layout that holds every field, counter and custom
         * view, in the order they are added.
         */
        LinearLayout container;

        /**
         * The positive button's colour, captured once at setup so updateConfirmButton can restore
         * it when the button is re-enabled.
         */
        int defaultTextColor;

        /**
         * Holds every added view in insertion order, both the EditText fields and views from
         * addCustomView. This is the list handed to the confirm listener.
         */
        public List<View> inputViews = new ArrayList<>();

        /**
         * The slots are indexed by the order in which constrained fields were created, not by
         * their position in inputViews. A custom view or an unconstrained field shifts inputViews
         * but adds no slot.
         */
        private List<Boolean> validity = new ArrayList<>();


        /**
         * Stores a colour resource id, not a colour value. It is resolved through getColor each
         * time the button is disabled.
         */
        int disabledColor = android.R.color.darker_gray;

        /**
         * When true, show() empties every EditText and focuses the first one before the dialog
         * appears.
         */
        boolean clearOnShow = false;

        /**
         * setupView must come first here, since it creates contentView and the container that
         * every later call depends on.
         */
        public InputDialog(Context context) {
            super(context);
            setupView(context);
        }

        public InputDialog(Context context, int titleRes) {
            super(context);
            setupView(context);
            setTitle(titleRes);
        }

        /**
         * The order matters: setupView inflates the layout before setTitle and setMessageRes look
         * up their views in it.
         */
        public InputDialog(Context context, int titleRes, int messageRes) {
            super(context);
            setupView(context);
            setTitle(titleRes);
            setMessageRes(messageRes);
        }

        /**
         * Validity slots follow one rule. A field with no constraints (canBeEmpty true, both
         * lengths -1) gets no slot and never affects the confirm button. Every other field appends
         * one slot that starts as valid as its prefilled value. Each shown caller passes canBeEmpty
         * false, so every field made through them gets a slot.
         */
        private EditText createInputField(String hint, String value, boolean canBeEmpty, int minLength, int maxLength) {


            // The same params object is shared by the TextInputLayout and the EditText, so both
            // fill the container's width.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            TextInputLayout til = new TextInputLayout(getContext());
            til.setLayoutParams(layoutParams);


            final TextInputEditText et = new TextInputEditText(getContext());
            et.setLayoutParams(layoutParams);
            et.setHint(hint);
            et.setTextColor(getContext().getResources().getColor(android.R.color.white));
            // The initial value is set before the watcher is attached, so it triggers no
            // validation; its slot starts from the prefilled value instead.
            et.setText(value);

            // The field sits inside a TextInputLayout, which is the view added to the container.
            // inputViews stores the EditText itself, so getInputFields and the confirm listener
            // see the editable view, not its wrapper.
            til.addView(et);
            inputViews.add(et);

            addToContainer(til);

            //setup character counter
            final TextView tv = new TextView(getContext());
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            layoutParams2.gravity = Gravity.END;
            tv.setLayoutParams(layoutParams2);
            // The counter reads "0/20" for maxLength 20. With maxLength -1 the string would be
            // "-1", but the counter is only attached when a maximum exists.
            final String max_string = String.valueOf(maxLength);
            tv.setText(0 + "/" + max_string);
            tv.setTextColor(et.getCurrentTextColor());
            tv.setTextSize(12);


            // LengthFilter stops typed or pasted text beyond maxLength. The counter is added to
            // the same container right after the field, so it appears directly below it.
            if (maxLength != -1) {
                et.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(maxLength)
                });

                getContainer().addView(tv);
            }

            final int index;
            // An unconstrained field gets index -1. The watcher only calls setFieldValid when
            // minLength is set or the field may not be empty, so -1 is never used as a list index.
            if (canBeEmpty && minLength == -1 && maxLength == -1) {
                index = -1;
            } else {
                // The starting value depends on the constraint. With minLength 4 and a prefilled
                // "abc", 3 >= 4 gives false. With no minimum and canBeEmpty false, "abc" gives
                // true.
                validity.add(minLength != -1 ? et.length() >= minLength : !canBeEmpty && et.length() > 0);
                index = validity.size() - 1;
            }


            // An empty required field forces its slot to false and refreshes the button at once,
            // so the dialog opens with confirm disabled.
            if (!canBeEmpty && (TextUtils.isEmpty(et.getText().toString()))) {
                setFieldValid(index, false);
                updateConfirmButton();
            }

            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Updates the counter on every change, for example "5/20" after five
                    // characters.
                    if (maxLength != -1)
                        tv.setText(et.getText().toString().length() + "/" + max_string);

                    // A minimum length takes priority. With minLength 4, "abc" marks the slot
                    // invalid and "abcd" marks it valid.
                    if (minLength != -1) {
                        if (et.getText().length() < minLength) {
                            setFieldValid(index, false);
                        } else {
                            setFieldValid(index, true);
                        }
                    }

                    // The emptiness check applies only when no minimum is set. Otherwise the
                    // minimum check above already decides the slot.
                    if (!canBeEmpty && minLength == -1) {
                        if (TextUtils.isEmpty(et.getText().toString())) {
                            setFieldValid(index, false);
                        } else {
                            setFieldValid(index, true);
                        }
                    }

                    // Rechecks every slot, not just this one, so fixing one field cannot enable
                    // confirm while another field is still invalid.
                    updateConfirmButton();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            return et;
        }

        /**
         * Overwrites one slot. Callers only pass indexes that createInputField produced for
         * constrained fields.
         */
        private void setFieldValid(int index, boolean valid) {
            if (validity.get(index) == null) return;

            validity.set(index, valid);
        }

        /**
         * Resets both lists before inflating, so a fresh InputDialog starts with no fields and no
         * slots. Then it finds the container and installs the view.
         */
        private void setupView(Context context) {
            inputViews = new ArrayList<>();
            validity = new ArrayList<>();
            contentView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.dialog_custom,
                    null
            );
            container = (LinearLayout) contentView.findViewById(R.id.ln_dialog_view);
            setView(contentView);


            // Must run after contentView is set, because getPositiveButtonView searches inside it.
            defaultTextColor = getPositiveButtonView().getCurrentTextColor();
        }

        /**
         * An empty list counts as all valid, so a dialog with no constrained fields keeps confirm
         * enabled.
         */
        private boolean allValid(List<Boolean> values) {
            for (boolean isValid : values) {
                if (!isValid) return false;
            }
            return true;
        }

        private void addToContainer(View view) {
            container.addView(view);
        }

        /**
         * Disabling the button stops its click listener from firing, so onInputConfirm is only
         * reached when every slot is true. The colour change just makes that state visible.
         */
        private void updateConfirmButton() {
            TextView positive = getPositiveButtonView();
            if (allValid(validity)) {
                positive.setEnabled(true);
                positive.setTextColor(defaultTextColor);
            } else {
                positive.setEnabled(false);
                positive.setTextColor(getContext().getResources().getColor(disabledColor));
            }
        }


        /**
         * The view is passed to the confirm listener along with the fields, but it gets no
         * validity slot and never affects the button.
         */
        public View addCustomView(View view) {
            inputViews.add(view);
            addToContainer(view);

            return view;
        }

        /**
         * Both the hint and the prefilled value come from string resources, so valueId must name a
         * real string. The field is always required (canBeEmpty false).
         */
        public EditText addField(int hintId, int valueId, int minLength, int maxLength) {
            return createInputField(
                    getContext().getResources().getString(hintId),
                    getContext().getResources().getString(valueId),
                    false, minLength, maxLength);
        }

        /**
         * Resource-based wrapper: it resolves hint and value to strings, then delegates to
         * addPasswordField.
         */
        public EditText addPasswordFieldRes(int hintId, int valueId, int minLength,
                                            int maxLength, int plainType, int passType) {
            return addPasswordField(
                    getContext().getResources().getString(hintId),
                    getContext().getResources().getString(valueId),
                    minLength,
                    maxLength,
                    plainType,
                    passType);
        }

        /**
         * The field starts masked with passType and the eye-on icon. Tapping the icon switches
         * between passType and plainType, which are input-type flag values. The current mode is
         * found by comparing the input type exactly with plainType.
         */
        public EditText addPasswordField(final String hint, String value, final int minLength,
                                         final int maxLength, final int plainType, final int passType) {
            final EditText et = createInputField(hint, value, false, minLength, maxLength);
            DrawableUtils.setCompoundDrawables(et, 0, 0, R.drawable.ic_eye_on, 0);
            et.setCompoundDrawablePadding(8);
            et.setInputType(passType);
            et.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Index 2 of getCompoundDrawables() is the right-hand drawable in the left,
                    // top, right, bottom order.
                    final int DRAWABLE_RIGHT = 2;

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // The right drawable's width sets the size of the tap zone measured from
                        // the field's right edge.
                        Rect bounds = et.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds();
                        int x = (int) event.getX();
                        int y = (int) event.getY();

                        // toggle only when the touch lands on the right-hand eye icon
                        if (x >= et.getWidth() - bounds.width() && x <= et.getWidth() - et.getPaddingRight()
                                && y >= et.getPaddingTop() && y <= et.getHeight() - et.getPaddingBottom()) {
                            if (et.getInputType() == plainType) { //currently plain
                                DrawableUtils.setCompoundDrawables(et, 0, 0, R.drawable.ic_eye_on, 0);
                                et.setInputType(passType);
                            } else { //currently password
                                DrawableUtils.setCompoundDrawables(et, 0, 0, R.drawable.ic_eye_off, 0);
                                et.setInputType(plainType);
                            }
                            // Moves the cursor to the end of the text after the input type
                            // changes.
                            et.setSelection(et.getText().length());
                            // Consuming the release keeps an icon tap from being handled as an
                            // ordinary edit touch. Any other touch returns false, so typing and
                            // cursor placement work as usual.
                            return true;
                        }
                    }
                    return false;
                }
            });


            return et;
        }


        /**
         * Resolves the label resource and delegates to setNegativeButton.
         */
        public InputDialog setNegativeButtonRes(int titleId, final DialogListeners.NegativeListener listener) {
            return setNegativeButton(getContext().getString(titleId), listener);
        }

        public InputDialog setPositiveButtonRes(int titleId, final DialogListeners.InputConfirmListener listener) {
            return setPositiveButton(getContext().getString(titleId), listener);
        }

        /**
         * Reveals the layout's negative button and forwards clicks with this dialog. The dialog is
         * not dismissed here; the listener must do that if needed.
         */
        public InputDialog setNegativeButton(CharSequence label, final DialogListeners.NegativeListener listener) {
            final TextView tv = (TextView) contentView.findViewById(R.id.tv_dialog_button_negative);
            tv.setText(label);
            tv.setVisibility(View.VISIBLE);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onNegativeClick(InputDialog.this);
                }
            });

            return this;
        }

        /**
         * Reveals the positive button. Clicks reach the listener only while updateConfirmButton
         * keeps the button enabled, and the dialog is not dismissed automatically.
         */
        public InputDialog setPositiveButton(CharSequence label,
                                             final DialogListeners.InputConfirmListener listener) {
            final TextView tv = (TextView) contentView.findViewById(R.id.tv_dialog_button_positive);
            tv.setText(label);
            tv.setVisibility(View.VISIBLE);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // All of inputViews is passed in insertion order, including views added with
                    // addCustomView, not only EditText fields.
                    listener.onInputConfirm(inputViews, InputDialog.this);
                }
            });

            return this;
        }

        /**
         * Takes effect on the next call to show().
         */
        public void setClearOnShow(boolean clearOnShow) {
            this.clearOnShow = clearOnShow;
        }

        public LinearLayout getContainer() {
            return container;
        }

        /**
         * Looks the button up each time instead of caching it, so it always reflects the current
         * contentView.
         */
        public TextView getPositiveButtonView() {
            return (TextView) contentView.findViewById(R.id.tv_dialog_button_positive);
        }

        /**
         * Keeps only the EditText entries of inputViews, in insertion order. Custom views are left
         * out unless they are EditTexts themselves.
         */
        public List<EditText> getInputFields() {
            List<EditText> inputs = new ArrayList<>();

            if (inputViews != null && inputViews.size() > 0) {
                for (int i = 0; i < inputViews.size(); i++) {
                    if (inputViews.get(i) instanceof EditText) {
                        EditText et = (EditText) inputViews.get(i);
                        inputs.add(et);
                    }
                }
            }


            return inputs;
        }

        @Override
        public void show() {

            // Setting empty text fires each field's watcher, so the slots and the button update as
            // if the user had cleared the fields. A required field then disables confirm again.
            if (clearOnShow) {
                List<EditText> inputs = getInputFields();
                for (EditText et : inputs) {
                    et.setText("");
                }

                if (inputs.get(0) != null) inputs.get(0).requestFocus();
            }

            // The fields are reset before the dialog is displayed, so stale input is never
            // visible.
            super.show();
        }
    }

    /**
     * Dialog with a title, a message and two buttons. Each button forwards clicks to its listener
     * without dismissing the dialog.
     */
    public static class TwoButtonDialog extends CustomDialog {
        public TwoButtonDialog(Context context) {
            super(context);
            setupView(context);
        }

        public TwoButtonDialog(Context context, int titleRes, int messageRes) {
            super(context);
            setupView(context);
            setTitle(titleRes);
            setMessageRes(messageRes);
        }

        /**
         * A null title or message skips its setter, leaving that view as the layout defines it.
         */
        public TwoButtonDialog(Context context, CharSequence title, CharSequence message) {
            super(context);
            setupView(context);
            if (title != null) setTitle(title);
            if (message != null) setMessage(message);
        }

        /**
         * Unlike InputDialog's setupView, this one only inflates and installs the layout; it
         * tracks no fields or validity.
         */
        private void setupView(Context context) {
            contentView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.dialog_custom,
                    null);

            setView(contentView);
        }

        /**
         * Resolves the label resource and delegates to setNegativeButton.
         */
        public TwoButtonDialog setNegativeButtonRes(int titleId, final DialogListeners.NegativeListener listener) {
            return setNegativeButton(getContext().getString(titleId), listener);
        }

        /**
         * Resolves the label resource and delegates to setPositiveButton.
         */
        public TwoButtonDialog setPositiveButtonRes(int titleId, final DialogListeners.PositiveListener listener) {
            return setPositiveButton(getContext().getString(titleId), listener);
        }

        /**
         * Reveals the negative view and forwards clicks, passing this dialog so the listener can
         * dismiss it.
         */
        public TwoButtonDialog setNegativeButton(CharSequence label, final DialogListeners.NegativeListener listener) {
            final TextView tv = (TextView) contentView.findViewById(R.id.tv_dialog_button_negative);
            tv.setText(label);
            tv.setVisibility(View.VISIBLE);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onNegativeClick(TwoButtonDialog.this);
                }
            });

            return this;
        }

        /**
         * Reveals the positive view and forwards clicks. As with the negative button, nothing is
         * dismissed automatically.
         */
        public TwoButtonDialog setPositiveButton(CharSequence label, final DialogListeners.PositiveListener listener) {
            final TextView tv = (TextView) contentView.findViewById(R.id.tv_dialog_button_positive);
            tv.setText(label);
            tv.setVisibility(View.VISIBLE);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPositiveClick(TwoButtonDialog.this);
                }
            });

            return this;
        }
    }

    /**
     * Dialog with a single positive button. The negative view in the shared layout is never
     * revealed.
     */
    public static class SingleButtonDialog extends CustomDialog {

        public SingleButtonDialog(Context context) {
            super(context);
            setupView(context);
        }

        public SingleButtonDialog(Context context, int titleRes, int messageRes) {
            super(context);
            setupView(context);
            setTitle(titleRes);
            setMessageRes(messageRes);
        }

        /**
         * A null title or message skips its setter, just as in TwoButtonDialog.
         */
        public SingleButtonDialog(Context context, CharSequence title, CharSequence message) {
            super(context);
            setupView(context);
            if (title != null) setTitle(title);
            if (message != null) setMessage(message);
        }

        private void setupView(Context context) {
            contentView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.dialog_custom,
                    null);

            setView(contentView);
        }

        public SingleButtonDialog setPositiveButtonRes(int titleId, final DialogListeners.PositiveListener listener) {
            return setPositiveButton(getContext().getString(titleId), listener);
        }

        /**
         * Reveals the positive view and forwards clicks with this dialog. Closing the dialog is
         * left to the listener.
         */
        public SingleButtonDialog setPositiveButton(CharSequence label, final DialogListeners.PositiveListener listener) {
            final TextView tv = (TextView) contentView.findViewById(R.id.tv_dialog_button_positive);
            tv.setText(label);
            tv.setVisibility(View.VISIBLE);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPositiveClick(SingleButtonDialog.this);
                }
            });

            return this;
        }
    }

    /**
     * Shows the layout's progress bar with a message from the dialog_loading resource. The dialog
     * has no buttons.
     */
    public static class LoadingDialog extends CustomDialog {
        public LoadingDialog(Context context) {
            super(context);
            setupView(context);
            setMessageRes(R.string.dialog_loading);
        }

        private void setupView(Context context) {
            contentView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.dialog_custom,
                    null);

            setView(contentView);
            // The progress bar is made visible here; the other dialogs never reveal it.
            ProgressBar prb = (ProgressBar) contentView.findViewById(R.id.prb_dialog);
            prb.setVisibility(View.VISIBLE);

            // A tap outside the dialog no longer closes it. Back-key cancelling is not changed
            // here.
            setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Shows a list of strings in the layout's container. A tap dismisses the dialog, marks that
     * row as selected and reports the position to the item listener.
     */
    public static class ListDialog extends CustomDialog {

        private DialogListeners.ItemClickListener itemListener;

        private ListView listView;
        private ListAdapter adapter;

        /**
         * Replaced by whatever list setItems receives. The adapter reads this list object
         * directly.
         */
        private List<String> items = new ArrayList<>();

        /**
         * setupView creates listView before setItems attaches an adapter to it, so this order must
         * be kept.
         */
        public ListDialog(Context context, List<String> items) {
            super(context);
            setupView(context);
            setItems(items);
        }

        /**
         * title is a string resource and options is a string-array resource. Its entries become
         * the list items.
         */
        public ListDialog(Context context, int title, int options) {
            super(context);
            setupView(context);
            setTitle(title);
            setItems(Arrays.asList(context.getResources().getStringArray(options)));
        }

        public ListDialog(Context context, CharSequence title, List<String> items) {
            super(context);
            setupView(context);
            setTitle(title);
            setItems(items);
        }

        private void setupView(Context context) {
            contentView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.dialog_custom,
                    null);

            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );

            listView = new ListView(context);
            listView.setLayoutParams(layoutParams);

            // This adapter wraps the still-empty field list, and setItems replaces it straight
            // away.
            adapter = new ListAdapter(context, items);


            LinearLayout ln = (LinearLayout) contentView.findViewById(R.id.ln_dialog_view);
            ln.addView(listView);

            listView.setDivider(
                    context.getResources().getDrawable(android.R.drawable.divider_horizontal_textfield)
            );


            // The base constructor already cleared the window background. Here it is set again as
            // part of building the list dialog.
            this.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT)
            );

            // A window feature must be requested before the dialog's content is created, which is
            // why this happens in the constructor rather than in show().
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setView(contentView);


            // setItemListener must be called before the list can be tapped, because this handler
            // calls itemListener without a null check.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                    // The dialog is dismissed first, then the adapter records the tapped row, and
                    // only then is the listener told the position.
                    dismiss();
                    adapter.setSelectedPosition(pos);
                    itemListener.onItemSelected(pos, ListDialog.this);
                }
            });
        }

        /**
         * Returns this so the call can be chained after the constructor.
         */
        public ListDialog setItemListener(DialogListeners.ItemClickListener itemListener) {
            this.itemListener = itemListener;
            return this;
        }

        /**
         * Builds a new adapter every time, which resets the selection to -1 and re-enables
         * highlighting. Call setSelectedPosition and setHighlightEnabled after setItems, not
         * before.
         */
        public void setItems(List<String> items) {
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );

            new LinearLayout(getContext()).setLayoutParams(layoutParams);
            this.items = items;

            new TextView(getContext()).setLayoutParams(layoutParams);
            adapter = new ListAdapter(getContext(), items);

            listView.setAdapter(adapter);
        }

        /**
         * Does not call notifyDataSetChanged. The flag is applied to rows as getView builds them,
         * so set it before the list is shown.
         */
        public void setHighlightEnabled(boolean enabled) {
            adapter.setHighlightEnabled(enabled);
        }

        /**
         * Marks a row as checked and refreshes the list. It returns this for chaining.
         */
        public ListDialog setSelectedPosition(int selectedPosition) {
            this.adapter.setSelectedPosition(selectedPosition);
            return this;
        }

        /**
         * Adapter that shows each string in a single-choice row and checks only the row at
         * selectedPosition.
         */
        static class ListAdapter extends BaseAdapter {
            private List<String> items = new ArrayList<>();
            private Context context;

            private boolean highlightEnabled;
            /**
             * A value of -1 means no row is checked. That is the starting value after
             * construction.
             */
            private int selectedPosition;

            public ListAdapter(Context context, List<String> items) {
                this.context = context;
                this.items = items;
                this.selectedPosition = -1;
                this.highlightEnabled = true;
            }

            /**
             * notifyDataSetChanged makes the list rebuild its rows, so the check mark moves at
             * once.
             */
            public void setSelectedPosition(int position) {
                this.selectedPosition = position;
                this.notifyDataSetChanged();
            }

            public void setHighlightEnabled(boolean enabled) {
                this.highlightEnabled = enabled;
            }

            @Override
            public int getCount() {
                // A null list counts as empty, so the ListView shows no rows instead of failing.
                return items == null ? 0 : items.size();
            }

            @Override
            public Object getItem(int i) {
                return items.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            /**
             * Reuses recycled rows through the ViewHolder stored in the row's tag. Every call sets
             * both the text and the checked state, so a recycled row never keeps a stale check
             * mark.
             */
            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                String item = (String) getItem(i);
                ViewHolder holder;

                if (view == null) {
                    view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice,
                            viewGroup,
                            false);
                    holder = new ViewHolder(view);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }

                holder.textView.setText(item);

                if (selectedPosition == i) holder.textView.setChecked(true);
                else holder.textView.setChecked(false);

                // With highlighting off, rows are centred and drawn without the check mark. The
                // row at position 3 uses the accent colour and every other row is white.
                if (!highlightEnabled) {
                    holder.textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    holder.textView.setCheckMarkDrawable(null);


                    if (i == 3) {
                        holder.textView.setTextColor(view.getResources().getColor(R.color.colorAccent));
                    } else {
                        holder.textView.setTextColor(view.getResources().getColor(android.R.color.white));
                    }
                }

                return view;
            }

            /**
             * Returns the item count but never less than 1, since ListView requires at least one
             * view type.
             */
            @Override
            public int getViewTypeCount() {
                return Math.max(1, getCount());
            }

            /**
             * The single-choice platform layout's root view is a CheckedTextView, so the holder
             * casts the whole row to it and starts its text white.
             */
            class ViewHolder {
                CheckedTextView textView;

                public ViewHolder(View v) {
                    textView = (CheckedTextView) v;
                    textView.setTextColor(v.getResources().getColor(android.R.color.white));
                }
            }
        }
    }

    /**
     * Callbacks for the dialogs above. Each one receives the dialog so it can dismiss it or read
     * its state. The input callback also gets the full inputViews list.
     */
    public interface DialogListeners {
        interface NegativeListener {
            void onNegativeClick(CustomDialog dialog);
        }

        interface PositiveListener {
            void onPositiveClick(CustomDialog dialog);
        }

        interface ItemClickListener {
            void onItemSelected(int position, CustomDialog dialog);
        }

        interface InputConfirmListener {
            void onInputConfirm(List<View> view, CustomDialog dialog);
        }
    }
}
