/*
 * An activity where the user chooses the auto-unlock centre by tapping the map and the radius from
 * a list dialog. onCreate runs setupMap first, which finds the views, wires the Done and radius
 * handlers and starts the async map load. readIntentExtras then sets the starting centre and
 * radius from the extras, or the default location when no location is given. Map taps and radius
 * picks update the fields and go through refreshMap. onMapReady draws the marker and circle from
 * whatever centre and radius are set by then.
 */
package com.meldazo.lock.view.main.setting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.widget.Button;
import android.widget.TextView;

import com.meldazo.lock.R;
import com.meldazo.lock.constants.AppConstants;
import com.meldazo.lock.constants.PageType;
import com.meldazo.lock.util.ByteUtil;
import com.meldazo.lock.util.GeofenceHelper;
import com.meldazo.lock.view.activity.BaseActivity;
import com.meldazo.lock.view.custom.CustomDialog;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user tap a center and choose a radius from AppConstants.unlockRadii. Both are returned
 * with result code 1 on Done; leaving by back returns no data.
 */
public class AutoUnlockSettingMapsActivity extends BaseActivity implements GoogleMap.OnMapClickListener, OnMapReadyCallback {
	/**
	 * Starts from the UNLOCK_RADIUS extra (200 if absent) and is replaced only by values from
	 * AppConstants.unlockRadii.
	 */
	private double radius;
	private LatLng center;
	private GoogleMap map;
	private Marker markerHolder;
	private Circle radiusCircle;
	/**
	 * Display labels built in readIntentExtras, one per unlockRadii entry.
	 */
	private List<String> radiusOptions = new ArrayList<>();
	private ConstraintLayout radiusLayout;
	private TextView radiusText;
	private String deviceId;
	
	
	private void readIntentExtras() {
		// Labels follow the order of unlockRadii, so a list position indexes straight back into
		// unlockRadii.
		for (Double unlockRadius : AppConstants.unlockRadii) {
			radiusOptions.add(getString(R.string.radius_format, unlockRadius));
		}
		// DEVICE_ID is read here, but the Done result carries only the location and radius.
		deviceId = getIntent().getStringExtra("DEVICE_ID");
		double lat = getIntent().getDoubleExtra("UNLOCK_LAT", -1);
		double lng = getIntent().getDoubleExtra("UNLOCK_LONG", -1);
		radius = getIntent().getDoubleExtra("UNLOCK_RADIUS", 200.0);
		// Either coordinate at -1 counts as no location. For example, lat 35.0 with lng -1 still
		// starts at AppConstants.defaultLocation.
		if (lat != -1 && lng != -1) {
			center = new LatLng(lat, lng);
		} else {
			center = AppConstants.defaultLocation;
		}
		// Needs radiusText, which setupMap finds, so setupMap must run before this method.
		radiusText.setText(getString(R.string.radius_format, radius));
	}
	
	private void setupToolbar() {
		setToolbarTitleRes(R.string.activity_auto_unlock_title);
		setToolbarLeftIcon(PageType.BACK);
		setToolbarLeftClickListener(v -> finish());
	}
	
	private void setupMap() {
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		Button doneButton = (Button) findViewById(R.id.btn_map_done);
		radiusText = (TextView) findViewById(R.id.tv_map_radius);
		radiusLayout = (ConstraintLayout) findViewById(R.id.ctl_map_radius);
		
		// If the user never tapped, the returned centre is the starting one, which may be the
		// default location.
		doneButton.setOnClickListener(v -> {
			Intent intent = new Intent();
			intent.putExtra("UNLOCK_LAT", center.latitude);
			intent.putExtra("UNLOCK_LONG", center.longitude);
			intent.putExtra("UNLOCK_RADIUS", radius);
			setResult(1, intent);
			finish();
		});
		
		radiusLayout.setOnClickListener(v -> {
			new CustomDialog.ListDialog(this,
					getString(R.string.dialog_radius_title),
					radiusOptions).setItemListener((position, dialog) -> {
				// The list position indexes unlockRadii directly because radiusOptions was built
				// in the same order.
				radius = AppConstants.unlockRadii.get(position);
				dialog.dismiss();
				refreshMap();
			}).setSelectedPosition(AppConstants.unlockRadii.indexOf(radius)).show();
		});
		
		mapFragment.getMapAsync(this);
	}
	
	/**
	 * Before onMapReady only the label changes; onMapReady then draws the marker and circle with
	 * the chosen centre and radius.
	 */
	private void refreshMap() {
		radiusText.setText(getString(R.string.radius_format, radius));
		if (map == null) return;
		// markerHolder and radiusCircle are created in onMapReady right after map is set, so they
		// exist whenever map is non-null.
		markerHolder.setPosition(center);
		radiusCircle.setCenter(center);
		radiusCircle.setRadius(radius);
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(center,
				GeofenceHelper.radiusToZoom(radius)));
	}
	
	@Override
	public void onMapReady(GoogleMap map) {
		this.map = map;
		this.map.setOnMapClickListener(this);
		this.map.getUiSettings().setMapToolbarEnabled(false);
		// The my-location layer is enabled only if either location permission is already held.
		// This screen never requests one.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
				ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			this.map.setMyLocationEnabled(true);
		}
		markerHolder = this.map.addMarker(new MarkerOptions()
				.position(center)
				.icon(BitmapDescriptorFactory.fromBitmap(ByteUtil.drawableToBitmap(this,
						R.drawable.ic_maker))));
		radiusCircle = this.map.addCircle(new CircleOptions()
				.center(center)
				.radius(radius)
				.strokeWidth(1.0F)
				.fillColor(ResourcesCompat.getColor(getResources(), R.color.maker, null))
				.strokeColor(ResourcesCompat.getColor(getResources(), R.color.primary, null)));
		// The first view jumps straight to the centre, while later changes in refreshMap animate.
		this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(center,
				GeofenceHelper.radiusToZoom(radius)));
	}
	
	@Override
	public void onMapClick(LatLng point) {
		// Any tap moves the centre and keeps the current radius.
		center = point;
		refreshMap();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_unlock_setting_maps);
		setupToolbar();
		setupMap();
		readIntentExtras();
	}
}
