/*
 * Lets the user pick one of nine avatars for a device and hands the choice back to the caller.
 * setupViews copies the device's DEVICE_AVATAR extra into the static currentAvatar, which
 * AvatarGridAdapter reads to mark the current tile, and fills the grid with avatar numbers 1 to 9.
 * Pressing done returns the selected number with the DEVICE_POSITION extra passed through
 * unchanged.
 */
package com.meldazo.lock.view.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.meldazo.lock.R;
import com.meldazo.lock.constants.PageType;
import com.meldazo.lock.view.activity.BaseActivity;

import java.util.ArrayList;

public class DeviceChangePictureActivity extends BaseActivity implements View
        .OnClickListener {
    public static int  currentAvatar;
    private       Button doneButton;
    private       GridView gridView;
    private       AvatarGridAdapter adapter;
    private       Intent intent;
    private ArrayList<Integer> avatarIds;

    private void setupToolbar() {
        setToolbarTitleRes(R.string.activity_devices_change_picture_title);
        setToolbarLeftIcon(PageType.BACK);
        setToolbarLeftClickListener(view -> finish());
    }

    private void setupListeners() {
        doneButton.setOnClickListener(this);
    }

    private void setupViews() {
        doneButton = (Button) findViewById(R.id.btn_device_done);
        gridView = (GridView) findViewById(R.id.gv_device_change_list);
        avatarIds = new ArrayList<>();
        adapter = new AvatarGridAdapter(this, avatarIds);
        intent = getIntent();
        int deviceAvatar = 0;
        if (intent != null) {
            deviceAvatar = intent.getIntExtra("DEVICE_AVATAR", 0);
            // An avatar of 0 means none was set, so avatar 1 is marked as current.
            if (deviceAvatar == 0) {
                currentAvatar = 1;
            } else currentAvatar = deviceAvatar;
        }
        // Runs while avatarIds is still empty, so the selection becomes -1 and only the
        // currentAvatar tick shows until a tile is tapped.
        adapter.setSelectedAvatar(deviceAvatar);
        for (int i = 1; i < 10; i++)
            avatarIds.add(i);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_device_done:
                // If no tile was tapped, getSelectedAvatar throws for position -1 and the catch
                // drops it. The screen then finishes without setting a result.
                try {
                    Intent data = new Intent();
                    data.putExtra("DEVICE_AVATAR", adapter.getSelectedAvatar());
                    data.putExtra("DEVICE_POSITION", intent.getIntExtra("DEVICE_POSITION", 0));
                    setResult(1, data);
                } catch (Exception ignored) {}
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_change_picture);
        setupToolbar();
        setupViews();
        setupListeners();
    }
}
