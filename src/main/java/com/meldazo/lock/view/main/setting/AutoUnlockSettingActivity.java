/*
 * An activity that turns auto-unlock on and off for one device by adding or removing a geofence,
 * and previews the stored location on a map. loadSetting reads the DEVICE_ID and ACCOUNT_ID
 * extras, finds or creates that device's AutoUnlockSetting, and syncs the switch and map
 * visibility to it. Flipping the switch goes through onUnlockToggled, which may first ask for
 * location permission or open AutoUnlockSettingMapsActivity. The results return through
 * onRequestPermissionsResult and onActivityResult, and either can end in updateGeofence. The map
 * preview needs both the setting and the asynchronously delivered GoogleMap, so drawMapOverlay is
 * called from both onMapReady and setMapVisible.
 */
package com.meldazo.lock.view.main.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.meldazo.lock.R;
import com.meldazo.lock.constants.PageType;
import com.meldazo.lock.dao.AutoUnlockSettingDao;
import com.meldazo.lock.model.AutoUnlockSetting;
import com.meldazo.lock.model.item.ActionItem;
import com.meldazo.lock.model.item.SettingItem;
import com.meldazo.lock.model.item.SwitchItem;
import com.meldazo.lock.util.ByteUtil;
import com.meldazo.lock.util.GeofenceHelper;
import com.meldazo.lock.view.activity.BaseActivity;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class AutoUnlockSettingActivity extends BaseActivity implements OnMapReadyCallback {
	/**
	 * Single shared store instance, used both to look up the setting and to save every change to
	 * it.
	 */
	private AutoUnlockSettingDao settingStore = AutoUnlockSettingDao.getInstance();
	private RecyclerView switchList, mapList;
	private SettingAdapter switchAdapter, mapAdapter;
	/**
	 * The marker and circle are created on the first overlay draw and only moved or resized
	 * afterwards.
	 */
	private Circle radiusCircle;
	private Marker marker;
	private SwitchItem unlockSwitchItem;
	private List<SettingItem> listItems;
	private LinearLayout mapContainer;
	private GoogleMap googleMap;
	private SupportMapFragment mapFragment;
	private AutoUnlockSetting autoUnlockSetting;
	private GeofencingClient geofencingClient;
	/**
	 * Comes from the intent's ACCOUNT_ID extra and is passed to GeofenceHelper when the geofence
	 * is built.
	 */
	private String accountId;
	
	/**
	 * Enabling needs the permission first, then a stored location (-1 means none yet). Each
	 * missing step starts an async flow and returns. onRequestPermissionsResult comes back here,
	 * and onActivityResult later calls updateGeofence(true).
	 */
	private void onUnlockToggled(Boolean state) {
		boolean toggleState;
		if (state) {
			if (!hasLocationPermission()) {
				requestLocationPermission();
				return;
			} else if (autoUnlockSetting.getLatitude() == -1 || autoUnlockSetting.getLongitude() == -1) {
				openMapPicker();
				return;
			} else {
				toggleState = true;
			}
		} else {
			toggleState = false;
		}
		// Turning off skips both checks and goes straight to removing the geofence.
		updateGeofence(toggleState);
	}
	
	/**
	 * Hiding leaves the existing marker and circle on the map. Showing redraws them so they
	 * reflect the current setting.
	 */
	private void setMapVisible(Boolean state) {
		mapContainer.setVisibility(state ? View.VISIBLE : View.GONE);
		if (state) {
			drawMapOverlay();
		}
	}
	
	@SuppressLint("MissingPermission")
	private void updateGeofence(boolean enable) {
		// The flag is saved before the geofence task runs, so the stored state does not depend on
		// whether the task succeeds. A failure is only logged.
		setMapVisible(enable);
		autoUnlockSetting.setEnable(enable);
		settingStore.saveAutoUnlockSetting(autoUnlockSetting);
		Task<Void> geofenceTask;
		OnCompleteListener<Void> completeListener;
		if (enable) {
			// The pending intent's request code is the setting's id, and removal builds it the
			// same way so it targets the same registration. getId() must be non-null here.
			geofenceTask = geofencingClient.addGeofences(GeofenceHelper.buildGeofence(accountId, autoUnlockSetting),
					GeofenceHelper.createPendingIntent(this, autoUnlockSetting.getId().intValue()));
			completeListener = task -> {
				if (task.isSuccessful()) {
					Log.d(tag, "add geofence DONE");
				} else {
					Log.d(tag, "add geofence error: ", task.getException());
				}
			};
		} else {
			geofenceTask = geofencingClient.removeGeofences(GeofenceHelper.createPendingIntent(this, autoUnlockSetting.getId().intValue()));
			completeListener = task -> {
				if (task.isSuccessful()) {
					Log.d(tag, "remove geofence DONE");
				} else {
					Log.d(tag, "remove geofence error: ", task.getException());
				}
			};
		}
		// The task completes asynchronously. The switch and the saved flag are not rolled back on
		// failure.
		geofenceTask.addOnCompleteListener(completeListener);
	}
	
	
	private void setupToolbar() {
		setToolbarTitleRes(R.string.activity_auto_unlock_title);
		setToolbarLeftIcon(PageType.BACK);
		setToolbarLeftClickListener(v -> finish());
	}
	
	private void setupViews() {
		// map fragment
		mapContainer = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_auto_unlock_setting_map, null);
		mapFragment = (SupportMapFragment) ((FragmentActivity) mapContainer.getContext())
				.getSupportFragmentManager()
				.findFragmentById(R.id.map_auto_unlock_setting);
		// The map arrives later in onMapReady, so the overlay cannot be drawn yet.
		mapFragment.getMapAsync(this);
		// map list
		mapList = (RecyclerView) mapContainer.findViewById(R.id.rc_auto_unlock_setting_map);
		mapList.setLayoutManager(new LinearLayoutManager(this));
		List<SettingItem> mapListItems = new ArrayList<>();
		// This item lets the user re-pick the location at any time, not only while enabling.
		mapListItems.add(new ActionItem(getString(R.string.btn_auto_unlock_map), true)
				.setClickListener((item, v) -> {
					openMapPicker();
				}).setSubtitleBelow(getString(R.string.auto_unlock_map_info)));
		mapAdapter = new SettingAdapter(this, mapListItems);
		mapList.setAdapter(mapAdapter);
		
		// switch list
		switchList = (RecyclerView) findViewById(R.id.rc_auto_unlock_setting_switch);
		switchList.setLayoutManager(new LinearLayoutManager(this));
		// buildListItems needs mapContainer, so this must come after the map section above.
		listItems = buildListItems();
		switchAdapter = new SettingAdapter(this, listItems);
		switchList.setAdapter(switchAdapter);
	}
	
	private List<SettingItem> buildListItems() {
		List<SettingItem> items = new ArrayList<>();
		unlockSwitchItem = new SwitchItem(getString(R.string.btn_auto_unlock), true, false);
		unlockSwitchItem.setSubtitleBelow(getString(R.string.auto_unlock_info));
		// Every checked change goes to onUnlockToggled, which may defer the real work to a
		// permission or picker result.
		unlockSwitchItem.setCheckedChangeListener((item, view, button, state) -> {
			onUnlockToggled(state);
		});
		unlockSwitchItem.addChildView(mapContainer, 0);
		items.add(unlockSwitchItem);
		return items;
	}
	
	private void loadSetting() {
		String deviceId = getIntent().getStringExtra("DEVICE_ID");
		accountId = getIntent().getStringExtra("ACCOUNT_ID");
		autoUnlockSetting = settingStore.findByDeviceId(deviceId);
		if (autoUnlockSetting == null) {
			// Defaults: disabled, -1/-1 as the "no location yet" marker that onUnlockToggled
			// tests, and a radius of 200. It is saved at once.
			autoUnlockSetting = new AutoUnlockSetting(deviceId, false, -1.0, -1.0, 200.0);
			settingStore.saveAutoUnlockSetting(autoUnlockSetting);
		}
		// Runs after setupViews, since unlockSwitchItem and mapContainer are created there.
		unlockSwitchItem.setChecked(autoUnlockSetting.isEnable());
		setMapVisible(autoUnlockSetting.isEnable());
	}
	
	private void drawMapOverlay() {
		// Does nothing until both the setting and the map exist. Whichever of onMapReady or
		// setMapVisible comes later does the drawing.
		if (autoUnlockSetting != null && googleMap != null) {
			LatLng center = new LatLng(autoUnlockSetting.getLatitude(), autoUnlockSetting.getLongitude());
			if (marker == null) {
				marker = googleMap.addMarker(new MarkerOptions()
						.position(center)
						.icon(BitmapDescriptorFactory.fromBitmap(ByteUtil.drawableToBitmap(this,
								R.drawable.ic_maker))));
			} else {
				marker.setPosition(center);
			}
			if (radiusCircle == null) {
				radiusCircle = googleMap.addCircle(new CircleOptions()
						.center(center)
						.radius(autoUnlockSetting.getRadius())
						.strokeWidth(1.0F)
						.fillColor(ResourcesCompat.getColor(getResources(), R.color.maker, null))
						.strokeColor(ResourcesCompat.getColor(getResources(), R.color.primary, null)));
			} else {
				radiusCircle.setCenter(center);
				radiusCircle.setRadius(autoUnlockSetting.getRadius());
			}
			// The zoom level is derived from the radius so the circle fits the view.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, GeofenceHelper.radiusToZoom(autoUnlockSetting
					.getRadius())));
		}
	}
	
	/**
	 * The current values are sent so the picker opens at them. Request code 0 is matched in
	 * onActivityResult.
	 */
	private void openMapPicker() {
		Intent mapIntent = new Intent(AutoUnlockSettingActivity.this, AutoUnlockSettingMapsActivity.class);
		mapIntent.putExtra("DEVICE_ID", autoUnlockSetting.getDevice_id());
		mapIntent.putExtra("UNLOCK_LAT", autoUnlockSetting.getLatitude());
		mapIntent.putExtra("UNLOCK_LONG", autoUnlockSetting.getLongitude());
		mapIntent.putExtra("UNLOCK_RADIUS", autoUnlockSetting.getRadius());
		startActivityForResult(mapIntent, 0);
	}
	
	/**
	 * Only fine location is checked, and it is the only permission requested.
	 */
	private boolean hasLocationPermission() {
		return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}
	
	private void requestLocationPermission() {
		// With a rationale, the request is sent only after the user presses OK on the snackbar.
		// Request code 1 is matched in onRequestPermissionsResult.
		boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
		if (shouldProvideRationale) {
			Log.i(tag, "Displaying permission rationale to provide additional context.");
			showSnackbar(R.string.permission_rationale, android.R.string.ok, view -> {
				ActivityCompat.requestPermissions(
						this,
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
						1);
			});
		} else {
			Log.i(tag, "Requesting permission");
			ActivityCompat.requestPermissions(
					this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					1);
		}
	}
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		this.googleMap.getUiSettings().setMapToolbarEnabled(false);
		// Click listeners are cleared, so the location changes only through the picker activity.
		this.googleMap.setOnMapClickListener(null);
		this.googleMap.setOnMarkerClickListener(null);
		drawMapOverlay();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 0:
				// 1 is the result code the picker sets on Done. A back press arrives with another
				// code and takes the else branch.
				if (resultCode == 1) {
					double lat = data.getDoubleExtra("UNLOCK_LAT", -1);
					double lng = data.getDoubleExtra("UNLOCK_LONG", -1);
					double radius = data.getDoubleExtra("UNLOCK_RADIUS", 200.0);
					// A returned -1 for either coordinate is treated as no location, and nothing
					// changes.
					if (lat != -1 && lng != -1) {
						autoUnlockSetting.setLatitude(lat);
						autoUnlockSetting.setLongitude(lng);
						autoUnlockSetting.setRadius(radius);
						settingStore.saveAutoUnlockSetting(autoUnlockSetting);
						updateGeofence(true);
					}
				} else if (!autoUnlockSetting.isEnable()) {
					unlockSwitchItem.setChecked(false);
				}
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_unlock_setting);
		setupToolbar();
		setupViews();
		
		geofencingClient = LocationServices.getGeofencingClient(this);
		
		loadSetting();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Called when the user has made a decision on the permission request.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		switch (requestCode) {
			case 1:
				// An empty result means the request was interrupted, so the switch is turned back
				// off.
				if (grantResults.length <= 0) {
					Log.i(tag, "User interaction was cancelled.");
					unlockSwitchItem.setChecked(false);
				} else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.i(tag, "Permission granted.");
					// Re-enters the toggle flow, which now passes the permission check and moves
					// on to the location check.
					onUnlockToggled(true);
				} else {
					unlockSwitchItem.setChecked(false);
					// On denial the switch is reverted and the snackbar offers this package's app
					// details screen, where the permission can be granted.
					showSnackbar(Html.fromHtml(getString(R.string.permission_denied_explanation, getString(R.string.location))), R.string.settings, view -> {
						Intent intent = new Intent();
						intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", "com.meldazo.lock", null);
						intent.setData(uri);
						startActivity(intent);
					});
				}
				break;
		}
	}
}
