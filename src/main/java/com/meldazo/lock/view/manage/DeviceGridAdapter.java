/*
 * Drives a device grid whose tiles are bound by getView from a device list that setDevices,
 * removeAt and setDeviceAvatar change, each followed by a redraw. Each device tile gets a star
 * when its id equals the default id in CurrentDeviceStore. A device still at avatar 0 is given a
 * free avatar number, saved through DeviceDao, during binding. The more icon and a long press on
 * the avatar both open one menu, showMoreMenu, that sets or clears the default, renames, or hands
 * picture changes and confirmed removals to the listener.
 */
package com.meldazo.lock.view.manage;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldazo.lock.R;
import com.meldazo.lock.dao.DeviceDao;
import com.meldazo.lock.model.Device;
import com.meldazo.lock.util.CurrentDeviceStore;
import com.meldazo.lock.view.custom.CustomDialog;
import com.meldazo.lock.view.custom.SquareImageView;
import com.meldazo.lock.view.main.HomeActivity;
import com.meldazo.lock.view.scan.ScanActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Grid of one tile per device plus a trailing "add device" tile. The hosting context must
 * implement DeviceActionListener, because open, change-picture and remove actions go through it.
 */
public class DeviceGridAdapter extends BaseAdapter {
	/**
	 * onRemoveDevice fires after the confirm dialog, but the adapter leaves its own list
	 * unchanged; the tile is dropped only by removeAt or setDevices.
	 */
	interface DeviceActionListener {
		void onOpenDevice(Device device);

		void onDeviceChangePicture(Device device);

		void onRemoveDevice(Device device);
	}

	private final Context context;
	/**
	 * Starts empty, so before setDevices the grid shows only the add tile. setDevices stores the
	 * caller's list reference, and removeAt and getView write into that same list.
	 */
	private List<Device> devices = new ArrayList<>();
	/**
	 * Source of the default device id: getView reads it to show the star and the menu label, and
	 * showMoreMenu writes or clears it.
	 */
	private CurrentDeviceStore session;
	private DeviceActionListener listener;
	private DeviceViewHolder currentHolder;

	public DeviceGridAdapter(Context context) {
		super();
		this.context = context;
		session = CurrentDeviceStore.getInstance(context);

		// Casting here fails at construction when the context lacks the listener, rather than on
		// the first menu action.
		try {
			this.listener = (DeviceActionListener) context;

		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement UserListHandle");
		}
	}

	/**
	 * Returns the lowest avatar number from 1 to 9 not held by any device from index (size / 10) *
	 * 10 to the end. With 12 devices whose avatars at indexes 10 and 11 are 1 and 3, it returns 2.
	 * With exactly 10 devices that range is empty, so it returns 1. An empty list, or a range
	 * using all of 1 to 9, gives -1.
	 */
	public static int findFreeAvatar(List<Device> devices) {
		if (devices.size() == 0) return -1;
		for (int i = 1; i < 10; i++) {
			int j = 0;
			for (int k = (devices.size() / 10) * 10; k < devices.size(); k++) {
				if (i == devices.get(k).getDevice_avatar()) j++;
			}
			if (j == 0) return i;
		}
		return -1;
	}

	public Device getDevice(int i) {
		return devices.get(i);
	}

	/**
	 * Changes only the in-memory device and redraws; nothing is saved through DeviceDao here.
	 */
	public void setDeviceAvatar(int position, int avatar) {
		getDevice(position).setDevice_avatar(avatar);
		notifyDataSetChanged();
	}

	public void openDevice(Device device) {
		Intent in = new Intent(context, HomeActivity.class);
		in.putExtra("DEVICE_NAME", device.getDevice_name());
		in.putExtra("DEVICE_ADDRESS", device.getDevice_id());
		in.putExtra("DEVICE_KEY", device.getKey());
		in.putExtra("DEVICE_NEW", false);
		context.startActivity(in);
	}

	/**
	 * lstMore is the label list built in getView, and its first label decides whether item 0 sets
	 * or clears the default. Items 0 and 4 close the menu; rename, picture and remove leave it
	 * open behind their own dialog or the host's action.
	 */
	public void showMoreMenu(CustomDialog.ListDialog devDialog, List<String> lstMore, Device device, ImageView imgFavorite) {
		devDialog.setItemListener((pos, menuDialog) -> {
			switch (pos) {
				case 0: // set or unset default device
					// Item 0 reads as the clear label only when getView replaced it because this
					// device is the default.
					if (!lstMore.get(0).equals(context.getResources().getString(R.string.item_device_remove_default))) {
						this.session.setDefaultDeviceId(device.getDevice_id());
					} else {
						// The star is hidden at once here; when setting instead, the redraw below
						// shows it, because getView compares every tile's id with the stored
						// default.
						imgFavorite.setVisibility(View.GONE);
						this.session.clearDefaultDeviceId();
					}
					notifyDataSetChanged();
					menuDialog.dismiss();
					break;
				case 1: // rename
					CustomDialog.InputDialog dialog = new CustomDialog.InputDialog(context, R.string.dialog_name_title);
					dialog.addField(R.string.name, R.string.input_no_prefill, 4, 20);
					// The new name is set on the in-memory device and handed to the host through
					// onOpenDevice; this adapter saves nothing itself.
					dialog.setPositiveButtonRes(R.string.btn_ok, (fields, d2) -> {
										EditText edt = (EditText) fields.get(0);
										device.setDevice_name(edt.getText().toString());
										listener.onOpenDevice(device);
										notifyDataSetChanged();
										d2.dismiss();
									}
							)
							.setNegativeButtonRes(R.string.btn_cancel, c -> {
								c.dismiss();
							})
							.show();
					break;
				case 2:
					listener.onDeviceChangePicture(device);
					break;
				case 3: // remove device
					// The host hears of a removal only after the user confirms it.
					CustomDialog.TwoButtonDialog dialogRemoveLock = new CustomDialog.TwoButtonDialog(context, R.string.dialog_remove_lock_title, R.string.remove_lock_content)
							.setPositiveButtonRes(R.string.btn_ok, dialog1 -> {
										listener.onRemoveDevice(device);
										dialog1.dismiss();
									}
							)
							.setNegativeButtonRes(R.string.btn_cancel, dialog1 -> {
								dialog1.dismiss();
							});
					dialogRemoveLock.show();
					break;
				case 4:
					menuDialog.dismiss();
					break;
				default:
					break;
			}
		});
		devDialog.show();
	}

	public void setDevices(List<Device> devices) {
		this.devices = devices;
		notifyDataSetChanged();
	}

	/**
	 * Matches by device id, not object identity, so a separately loaded Device still finds its
	 * tile; -1 when absent, which removeAt ignores.
	 */
	public int indexOfDevice(Device dev) {
		for (int i = 0; i < devices.size(); i++) {
			if (dev.getDevice_id().equals(getDevice(i).getDevice_id())) {
				return i;
			}
		}
		return -1;
	}

	public void removeAt(int i) {
		if (i != -1) {
			devices.remove(i);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// The extra slot is the add tile, always at the last position.
		return devices.size() + 1;
	}

	@Override
	public Object getItem(int i) {
		// Valid only for positions below the device count; the add tile's position has no device.
		return getDevice(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		SquareImageView imgAvatar, imgAdd;
		TextView txtName;
		ImageView imgMore, imgFavorite;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_device_grid, viewGroup, false);
			imgAvatar = view.findViewById(R.id.iv_item_device_image);
			imgAdd = view.findViewById(R.id.iv_item_device_add);
			txtName = view.findViewById(R.id.tv_item_device_name);
			imgMore = view.findViewById(R.id.img_more_device);
			imgFavorite = view.findViewById(R.id.img_favorite_device);
			view.setTag(new DeviceViewHolder(imgAvatar, txtName, imgAdd, imgMore, imgFavorite));
		} else {
			// Recycled tiles reuse the child views found at inflation, kept in the tile's tag.
			currentHolder = (DeviceViewHolder) view.getTag();
			imgAvatar = currentHolder.imageView;
			imgAdd = currentHolder.addView;
			txtName = currentHolder.nameView;
			imgFavorite = currentHolder.favoriteView;
			imgMore = currentHolder.moreView;
		}

		View.OnClickListener click = null;
		// Every visibility is set in both branches, because a recycled view may last have been the
		// add tile or a device tile.
		if (position == getCount() - 1) { // + add more device
			txtName.setVisibility(View.INVISIBLE);
			imgAvatar.setVisibility(View.INVISIBLE);
			imgAdd.setVisibility(View.VISIBLE);
			imgFavorite.setVisibility(View.INVISIBLE);
			imgMore.setVisibility(View.INVISIBLE);
			click = view1 -> context.startActivity(new Intent(context, ScanActivity.class));
		} else {
			final Device dv = getDevice(position);
			imgMore.setVisibility(View.VISIBLE);
			txtName.setVisibility(View.VISIBLE);
			imgAvatar.setVisibility(View.VISIBLE);
			// Placeholder first; it stays when a device other than the last gets its avatar
			// assigned below.
			imgAvatar.setImageResource(R.drawable.ic_logo_device_house2);
			imgAdd.setVisibility(View.INVISIBLE);

			String DevID = session.getDefaultDeviceId();
			if (DevID != null && dv.getDevice_id().equals(DevID)) {
				imgFavorite.setVisibility(View.VISIBLE);
			} else {
				imgFavorite.setVisibility(View.INVISIBLE);
			}

			int avatarIndex;
			// Avatar 0 means none assigned yet. A free number is picked, saved and written back
			// into the list. The image changes only for the last device; other tiles keep the
			// placeholder until a later bind finds the saved non-zero avatar.
			if (dv.getDevice_avatar() == 0) {
				avatarIndex = findFreeAvatar(devices);
				dv.setDevice_avatar(avatarIndex);
				DeviceDao.getInstance().saveDevice(dv);
				devices.set(position, dv);
				if (position + 1 == devices.size()) {
					imgAvatar.setImageResource(AvatarGridAdapter.getAvatarResource(avatarIndex));
				}
			} else {
				avatarIndex = dv.getDevice_avatar();
				imgAvatar.setImageResource(AvatarGridAdapter.getAvatarResource(avatarIndex));
			}

			// Arrays.asList gives a fixed-size list over a fresh array, so set(0, ...) works and
			// each tile gets its own labels.
			List<String> lstMore = Arrays.asList(context.getResources().getStringArray(R.array.device_more));

			try {
				String devDefault = session.getDefaultDeviceId();
				if ((devDefault.equals(dv.getDevice_id()))) {
					lstMore.set(0, context.getResources().getString(R.string.item_device_remove_default));
				}
			} catch (Exception e) {
				// no default device set
			}

			// A new menu dialog is built on every bind and captured by both listeners below.
			CustomDialog.ListDialog devDialog = new CustomDialog.ListDialog(context, lstMore);
			devDialog.setHighlightEnabled(false);

			imgMore.setOnClickListener(view12 -> showMoreMenu(devDialog, lstMore, dv, imgFavorite));
			imgAvatar.setOnLongClickListener(view1 -> {
				showMoreMenu(devDialog, lstMore, dv, imgFavorite);
				// Consuming the long press keeps the avatar's click handler from opening the lock on
				// release.
				return true;
			});

			txtName.setText(dv.getDevice_name());
			imgAvatar.setOnClickListener(view1 -> openDevice(dv));

			click = view1 -> openDevice(dv);
		}
		// Both branches assign click, so a recycled tile never keeps its previous target.
		view.setOnClickListener(click);
		return view;
	}

	private static class DeviceViewHolder {
		private SquareImageView imageView;
		private TextView nameView;
		private SquareImageView addView;
		private ImageView moreView;
		private ImageView favoriteView;

		public DeviceViewHolder(SquareImageView imageView, TextView nameView,
								SquareImageView addView, ImageView moreView,
								ImageView favoriteView) {
			this.imageView = imageView;
			this.nameView = nameView;
			this.addView = addView;
			this.moreView = moreView;
			this.favoriteView = favoriteView;
		}
	}
}
