/*
 * Exercises auto unlock across two screens. AutoUnlockSettingActivity holds the switch and map
 * preview, and AutoUnlockSettingMapsActivity picks a centre by tap and a radius from
 * AppConstants.unlockRadii. The map screen returns UNLOCK_RADIUS, UNLOCK_LAT and UNLOCK_LONG,
 * which the test feeds back to the setting screen with receiveResult. The setting screen then
 * stores the area in AutoUnlockSettingDao and registers a geofence that fires broadcasts when the
 * shadow LocationManager is moved into it. Location permission and the GPS provider are switched
 * on before each test; tests that need a refusal deny the permission themselves.
 */
package com.meldazo.lock.view.main.setting;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.meldazo.lock.R;
import com.meldazo.lock.constants.AppConstants;
import com.meldazo.lock.dao.AutoUnlockSettingDao;
import com.meldazo.lock.model.AutoUnlockSetting;
import com.meldazo.lock.view.custom.CustomDialog;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Auto-unlock setting: the switch, the permission, the map screen and the geofence it registers. */
@RunWith(RobolectricTestRunner.class)
public class AutoUnlockSettingTest {
    /**
     * Device id passed as DEVICE_ID; the geofence request id is expected to end with it.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:07";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each test starts with fine location granted and GPS enabled, so that only deliberate denials
     * change the path.
     */
    @Before
    public void locationOn() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void radiusPickedWhileTheMapLoadsIsKept() {
        Intent in = new Intent(app, AutoUnlockSettingMapsActivity.class).putExtra("DEVICE_ID", MAC);
        AutoUnlockSettingMapsActivity maps = Robolectric.buildActivity(AutoUnlockSettingMapsActivity.class, in)
                .create().start().resume().get();   // the map's ready callback has not run yet
        maps.findViewById(R.id.ctl_map_radius).performClick();
        ListView radii = (ListView) ((ViewGroup) ((CustomDialog) ShadowDialog.getLatestDialog())
                .getContentView().findViewById(R.id.ln_dialog_view)).getChildAt(0);
        // The item index is looked up in AppConstants.unlockRadii, so the test keeps working if
        // the tiers are reordered; 500.0 is shown as "500 m".
        shadowOf(radii).performItemClick(AppConstants.unlockRadii.indexOf(500.0));
        assertEquals("500 m", ((TextView) maps.findViewById(R.id.tv_map_radius)).getText().toString());
        // Idling here lets the map's ready callback run after the choice, which must not reset the
        // radius.
        idle();
        maps.findViewById(R.id.btn_map_done).performClick();
        assertEquals(500.0, shadowOf(maps).getResultIntent().getDoubleExtra("UNLOCK_RADIUS", 0), 0);
    }

    @Test
    public void mapScreenTakesTapAsCentreAndRadiusFromTiers() {
        Intent in = new Intent(app, AutoUnlockSettingMapsActivity.class).putExtra("DEVICE_ID", MAC);   // no place yet
        AutoUnlockSettingMapsActivity maps = Robolectric.buildActivity(AutoUnlockSettingMapsActivity.class, in).setup().get();
        idle();
        View map = mapFragment(maps, R.id.map).getView();
        // Screen y grows downward, so +40 px on x and -30 px on y from the centre lands east and
        // north of the default centre.
        tap(map, map.getWidth() / 2f + 40, map.getHeight() / 2f - 30);   // north-east of the default centre
        maps.findViewById(R.id.ctl_map_radius).performClick();
        ListView radii = (ListView) ((ViewGroup) ((CustomDialog) ShadowDialog.getLatestDialog())
                .getContentView().findViewById(R.id.ln_dialog_view)).getChildAt(0);
        shadowOf(radii).performItemClick(AppConstants.unlockRadii.indexOf(500.0));
        assertEquals("500 m", ((TextView) maps.findViewById(R.id.tv_map_radius)).getText().toString());
        maps.findViewById(R.id.btn_map_done).performClick();

        // The screen reports result code 1, not Activity.RESULT_OK, which is -1.
        assertEquals(1, shadowOf(maps).getResultCode());
        Intent result = shadowOf(maps).getResultIntent();
        assertEquals(500.0, result.getDoubleExtra("UNLOCK_RADIUS", 0), 0);
        double lat = result.getDoubleExtra("UNLOCK_LAT", -1), lng = result.getDoubleExtra("UNLOCK_LONG", -1);
        LatLng c = AppConstants.defaultLocation;
        // The tapped point must lie strictly north-east of AppConstants.defaultLocation and within
        // 0.01 degrees of it on each axis.
        assertTrue(lat > c.latitude && lat < c.latitude + 0.01 && lng > c.longitude && lng < c.longitude + 0.01);
    }

    /**
     * Switching on without permission first asks for it. Once it is granted, the picker opens and
     * nothing is enabled until an area comes back. After that the setting is stored, the preview
     * moves there and entering the area sends one geofence broadcast. Switching off removes the
     * geofence, so leaving and re-entering sends no further broadcast.
     */
    @Test
    public void enablingStoresAreaAndRegistersGeofenceDisablingRemovesIt() {
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        AutoUnlockSettingActivity screen = open();
        SwitchCompat toggle = autoUnlockSwitch(screen);
        toggle.performClick();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION); // granted, with no area yet: the picker opens
        // Request code 1 is the one the screen uses when asking for location, as the refusal test
        // also checks.
        screen.onRequestPermissionsResult(1, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(AutoUnlockSettingDao.getInstance().findByDeviceId(MAC).isEnable());
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(AutoUnlockSettingMapsActivity.class.getName(), pick.getComponent().getClassName());
        AutoUnlockSettingMapsActivity maps = Robolectric.buildActivity(AutoUnlockSettingMapsActivity.class, pick).setup().get();
        idle();
        View map = mapFragment(maps, R.id.map).getView();
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f - 20);
        maps.findViewById(R.id.btn_map_done).performClick();
        // The map screen's result is delivered to the setting screen as the answer to the pick
        // intent.
        shadowOf(screen).receiveResult(pick, shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());
        idle();

        AutoUnlockSetting stored = AutoUnlockSettingDao.getInstance().findByDeviceId(MAC);
        assertTrue(stored.isEnable());
        assertEquals(shadowOf(maps).getResultIntent().getDoubleExtra("UNLOCK_LAT", 0), stored.getLatitude(), 1e-9);
        // A one-element array lets the map callback hand its GoogleMap out of the lambda.
        GoogleMap[] preview = new GoogleMap[1];
        mapFragment(screen, R.id.map_auto_unlock_setting).getMapAsync(m -> preview[0] = m);
        idle();
        assertEquals(stored.getLatitude(), preview[0].getCameraPosition().target.latitude, 1e-9);

        moveTo(stored.getLatitude(), stored.getLongitude());
        List<Intent> sent = geofenceBroadcasts();
        assertEquals(1, sent.size());
        // The request id joins ACCOUNT_ID and DEVICE_ID with "%".
        assertEquals("acc1%" + MAC, GeofencingEvent.fromIntent(sent.get(0)).getTriggeringGeofences().get(0).getRequestId());

        toggle.performClick();
        idle();
        assertFalse(AutoUnlockSettingDao.getInstance().findByDeviceId(MAC).isEnable());
        // Broadcasts accumulate over the test, so leaving to 0,0 and coming back must leave the
        // count at 1 once the geofence is gone.
        moveTo(0, 0);
        moveTo(stored.getLatitude(), stored.getLongitude());
        assertEquals(1, geofenceBroadcasts().size());
    }

    /**
     * A denied permission must draw the switch off, show the Settings hint in a snackbar, and
     * leave the stored setting disabled.
     */
    @Test
    public void refusedPermissionShowsSnackbarAndDrawsSwitchOff() {
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        AutoUnlockSettingActivity screen = open();
        SwitchCompat toggle = autoUnlockSwitch(screen);
        toggle.performClick();
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
        screen.onRequestPermissionsResult(1, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();

        assertFalse(toggle.isChecked());
        TextView snack = screen.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Access to location was denied. You can allow it in Settings.", snack.getText().toString());
        assertFalse(AutoUnlockSettingDao.getInstance().findByDeviceId(MAC).isEnable());
    }

    @Test
    public void placeWithoutLongitudeAsksForTheMapFirst() {
        // The stored setting has a longitude of -1, which this test treats as no place. Enabling
        // must then open the map screen first and keep isEnable false.
        AutoUnlockSettingDao.getInstance().saveAutoUnlockSetting(new AutoUnlockSetting(MAC, false, 10.8, -1, 200));
        AutoUnlockSettingActivity screen = open();
        autoUnlockSwitch(screen).performClick();
        idle();

        assertEquals(AutoUnlockSettingMapsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AutoUnlockSettingDao.getInstance().findByDeviceId(MAC).isEnable());
    }

    /**
     * After the switch row is bound again and laid out at 480×800, the first row must still hold
     * the map view.
     */
    @Test
    public void refreshedListKeepsTheMapOnceInTheSwitchRow() {
        AutoUnlockSettingActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.rc_auto_unlock_setting_switch);
        list.getAdapter().notifyDataSetChanged(); // the switch row with its map is bound again
        // Rebinding takes effect on the next layout, so the list is measured and laid out by hand
        // before the check.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertTrue(list.getChildAt(0).findViewById(R.id.map_auto_unlock_setting) != null);
    }

    /**
     * Passes DEVICE_ID and ACCOUNT_ID, then idles so the list rows are bound before the switch is
     * looked up.
     */
    private AutoUnlockSettingActivity open() {
        Intent in = new Intent(app, AutoUnlockSettingActivity.class).putExtra("DEVICE_ID", MAC).putExtra("ACCOUNT_ID", "acc1");
        AutoUnlockSettingActivity screen = Robolectric.buildActivity(AutoUnlockSettingActivity.class, in).setup().get();
        idle();
        return screen;
    }

    /**
     * The switch sits in the first row of the RecyclerView, so the list must be laid out before
     * this is called.
     */
    private static SwitchCompat autoUnlockSwitch(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.rc_auto_unlock_setting_switch);
        return list.getChildAt(0).findViewById(R.id.sw_on);
    }

    private static SupportMapFragment mapFragment(FragmentActivity screen, int id) {
        return (SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Sends a down and an up event at the same point and time, which the map treats as a tap; x
     * and y are relative to the view.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The location is stamped with the current time and the looper is idled so geofence checks run
     * before the caller counts broadcasts.
     */
    private void moveTo(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        idle();
    }

    /**
     * Only broadcasts with an explicit component are kept. The list grows over the whole test and
     * is never cleared.
     */
    private List<Intent> geofenceBroadcasts() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getComponent() != null).collect(Collectors.toList());   // to GeofenceBroadcastReceiver
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
