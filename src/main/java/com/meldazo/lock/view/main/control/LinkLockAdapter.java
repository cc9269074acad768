/*
 * Lists devices, each with an avatar and a name, for picking one linked lock, and keeps at most
 * one selection as a position in which -1 means none. Tapping a row toggles it as the selection
 * and redraws the list. selectDevice preselects a device by matching its id, and setDevices
 * replaces the list and clears the selection. getView reuses rows through a view holder stored as
 * the row's tag, and the holder also shows or hides the selected marker.
 */
package com.meldazo.lock.view.main.control;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldazo.lock.R;
import com.meldazo.lock.model.Device;
import com.meldazo.lock.view.custom.SquareImageView;
import com.meldazo.lock.view.manage.AvatarGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class LinkLockAdapter extends BaseAdapter {
    private final Context context;
    private List<Device> devices = new ArrayList<>();
    /**
     * Index into devices, or -1 when nothing is selected.
     */
    private int selectedPosition = -1;

    public LinkLockAdapter(Context context, List<Device> devices) {
        this.context = context;
        this.devices = devices;
    }

    public Device getSelectedDevice() {
        if (selectedPosition == -1) {
            return null;
        }
        return getDevice(selectedPosition);
    }

    public Device getDevice(int position) {
        return devices.get(position);
    }
    /**
     * Matches on device id with equals and does not stop at the first match, so with duplicate ids
     * the last one wins. A null device or no match leaves nothing selected.
     */
    public void selectDevice(Device device) {

        selectedPosition = -1;
        if (device != null) {
            for (int i = 0; i < getCount(); i++) {
                if (getDevice(i).getDevice_id().equals(device.getDevice_id())) {
                    selectedPosition = i;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The selection is cleared, since its position may not name the same device in the new list.
     */
    public void setDevices(List<Device> devices) {
        this.devices = devices;
        selectedPosition = -1;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        if (devices == null) {
            return 0;
        } else {
            return devices.size();
        }
    }

    @Override
    public Object getItem(int i) {
        return getDevice(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LinkLockViewHolder holder;
        final SquareImageView image;
        final TextView nameText;


        // Without a recycled view, a row is inflated and its views are cached in a holder set as
        // the tag, and recycled rows read them back from it.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_link_lock, parent, false);

            image = convertView.findViewById(R.id.iv_item_link_lock_image);
            SquareImageView selectedIcon = convertView.findViewById(R.id.iv_item_link_lock_selected);
            nameText = convertView.findViewById(R.id.tv_item_link_lock_name);
            holder = new LinkLockViewHolder(image, nameText, selectedIcon);
            convertView.setTag(holder);
        } else {
            holder = (LinkLockViewHolder) convertView.getTag();
            image = holder.image;
            nameText = holder.nameText;
        }

        Device device = getDevice(position);

        nameText.setText(device.getDevice_name());
        // Set on every bind because a recycled row may still show another row's selected marker.
        holder.setSelected(position == selectedPosition);
        try {
            // An avatar value of 0 is replaced with 2 before the lookup, and a missing resource
            // falls back to a fixed drawable instead of failing.
            image.setImageResource(AvatarGridAdapter.getAvatarResource(device.getDevice_avatar() == 0 ? 2 : device.getDevice_avatar()));
        } catch (Resources.NotFoundException e) {
            image.setImageResource(R.drawable.ic_logo_device_house2);
            e.printStackTrace();
        }

        // Replaced on every bind, so the listener uses this row's current position. With position
        // 2 selected, tapping row 2 gives -1 and tapping row 3 gives 3.
        convertView.setOnClickListener(v -> {
            selectedPosition = selectedPosition == position ? -1 : position;
            notifyDataSetChanged();
        });
        return convertView;
    }

    private static class LinkLockViewHolder  {
        public boolean selected = false;
        public final SquareImageView image;
        public final TextView nameText;
        public final SquareImageView selectedIcon;

        public LinkLockViewHolder(SquareImageView image, TextView textView, SquareImageView selectedIcon) {
            this.image = image;
            this.nameText = textView;
            this.selectedIcon = selectedIcon;
            // New holders start with the selected marker hidden until setSelected is called during
            // binding.
            updateSelectedIcon(selected);
        }

        private void updateSelectedIcon(boolean selected) {
            selectedIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
            updateSelectedIcon(selected);
        }
    }
}
