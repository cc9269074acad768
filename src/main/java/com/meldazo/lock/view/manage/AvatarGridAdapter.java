/*
 * Feeds a grid of avatar tiles, each holding an Integer avatar number that getAvatarResource turns
 * into a drawable, and tracks which tile the user tapped. A tap stores the tile's position in
 * selectedPosition and redraws the grid, and getSelectedAvatar maps that position back to the
 * avatar number. The tick on each tile also depends on the static
 * DeviceChangePictureActivity.currentAvatar.
 */
package com.meldazo.lock.view.manage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.meldazo.lock.R;
import com.meldazo.lock.view.custom.SquareImageView;

import java.util.List;

public class AvatarGridAdapter extends BaseAdapter {

    private Context context;
    private List<Integer> avatars;
    /**
     * Index into avatars of the chosen tile, or -1 when none is chosen; List.get throws
     * IndexOutOfBoundsException for -1.
     */
    private int selectedPosition = -1;

    public AvatarGridAdapter(Context context, List<Integer> avatars) {
        this.context = context;
        this.avatars = avatars;
    }

    /**
     * Numbers 0 to 8 map to the nine house drawables in order, so avatar 1 gives house2. Any other
     * number, such as 9, falls back to house1; a null index throws when the switch unboxes it.
     */
    public static int getAvatarResource(Integer index) {
        switch (index) {
            case 0:
                return R.drawable.ic_logo_device_house1;
            case 1:
                return R.drawable.ic_logo_device_house2;
            case 2:
                return R.drawable.ic_logo_device_house3;
            case 3:
                return R.drawable.ic_logo_device_house4;
            case 4:
                return R.drawable.ic_logo_device_house5;
            case 5:
                return R.drawable.ic_logo_device_house6;
            case 6:
                return R.drawable.ic_logo_device_house7;
            case 7:
                return R.drawable.ic_logo_device_house8;
            case 8:
                return R.drawable.ic_logo_device_house9;
        }
        return R.drawable.ic_logo_device_house1;
    }

    public Integer getSelectedAvatar() {
        return getAvatarAt(selectedPosition);
    }

    public Integer getAvatarAt(int position) {
        return avatars.get(position);
    }

    /**
     * Matches by value, not position: setSelectedAvatar(5) on [1..9] sets selectedPosition to 4.
     * An absent value or empty list gives -1.
     */
    public void setSelectedAvatar(int index) {
        for (int i = 0; i < avatars.size(); i++) {
            if (index == avatars.get(i)) {
                selectedPosition = i;
                return;
            }
        }
        selectedPosition = -1;
    }

    @Override
    public int getCount() {
        return avatars.size();
    }

    @Override
    public Object getItem(int position) {
        return getAvatarAt(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_device_change_picture, null);
            holder = new ViewHolder();
            holder.imageView = (SquareImageView) convertView.findViewById(R.id.iv_logo_device_house);
            holder.tickView = (ImageView) convertView.findViewById(R.id.iv_device_tick);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int avatarId = getAvatarResource(avatars.get(position));
        holder.imageView.setImageResource(avatarId);
        // The tile holding the current avatar shows its tick while nothing is selected or when it
        // is selected, and is INVISIBLE otherwise. Other tiles show the tick only when selected
        // and are GONE otherwise.
        if (DeviceChangePictureActivity.currentAvatar == avatars.get(position)) {
            if (position == selectedPosition || selectedPosition == -1)
                holder.tickView.setVisibility(View.VISIBLE);
            else holder.tickView.setVisibility(View.INVISIBLE);
        } else holder.tickView.setVisibility(position == selectedPosition ? View.VISIBLE : View
                .GONE);
        // The listener is replaced on every bind, so a recycled view reports its latest position.
        convertView.setOnClickListener(v -> {
            selectedPosition = position;
            notifyDataSetChanged();
        });

        return convertView;
    }

    class ViewHolder {
        private SquareImageView imageView;
        private ImageView tickView;
    }
}
