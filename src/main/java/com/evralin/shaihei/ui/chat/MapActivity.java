/*
 * Map screen with two modes chosen by the launching intent. When a latitude extra is present, the
 * camera is placed on that point and a red marker is added. Otherwise the map's my-location layer
 * is switched on, and the map calls activate to start network location updates. Each fix is then
 * forwarded to the map and remembered, and a send menu item returns the last fix to the caller.
 * The MapView receives the activity's lifecycle calls, and pausing stops location updates through
 * deactivate.
 */
package com.evralin.shaihei.ui.chat;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.ui.BaseNormalActivity;

public class MapActivity extends BaseNormalActivity implements AMapLocationListener, LocationSource {

    /**
     * These extra keys are read in view mode and are also written into the result of send mode.
     */
    public static final String LATITUDE_EXTRA = "latitude";
    public static final String LONGITUDE_EXTRA = "longitude";
    public static final String ADDRESS_EXTRA = "address";
    public static final String LATITUDE_KEY = "latitude";
    public static final String LONGITUDE_KEY = "longitude";

    private static final String MAP_NAME = "map";

    private MapView mapView;
    private AMap aMap;
    private LocationManagerProxy locationManagerProxy;
    /**
     * Set by the map in activate and cleared in deactivate; fixes are forwarded only while it is
     * non-null.
     */
    private OnLocationChangedListener locationChangedListener;

    /**
     * Non-null only in view mode, and setupMapUi uses it to pick the mode.
     */
    private CameraPosition cameraPosition;
    /**
     * Most recent fix from location updates; sendLocation refuses to send until one has arrived.
     */
    private AMapLocation lastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_map);
        mapView = (MapView)findViewById(R.id.map);
        // The MapView must get onCreate with the saved state before its map is read in initMap.
        mapView.onCreate(savedInstanceState);
        initCameraFromIntent();
        initMap();
    }

    /**
     * Builds a camera on the passed point at zoom 18, bearing 0 and tilt 30. -190 lies outside
     * valid latitude and longitude ranges, so it marks an absent extra. Only latitude is tested,
     * and the result is true when a camera was built.
     */
    private boolean initCameraFromIntent() {
        boolean foundCamera = false;
        final Intent intent = getIntent();
        double latitude = intent.getDoubleExtra(LATITUDE_EXTRA, -190);
        double longitude = intent.getDoubleExtra(LONGITUDE_EXTRA, -190);
        if (latitude != -190) {
            LatLng latLng = new LatLng(latitude, longitude);
            cameraPosition = new CameraPosition.Builder().target(latLng).zoom(18).bearing(0).tilt(30).build();
            foundCamera = true;
        }

        return foundCamera;
    }

    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            setupMapUi();
        }
    }

    private void setupMapUi() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        // With a camera from the intent, the map shows that point. Otherwise it turns on the
        // my-location layer and its button, with this activity as the LocationSource.
        if (cameraPosition != null) {
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(cameraPosition.target);
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
            aMap.addMarker(markerOptions);
        } else {
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setLocationSource(this);
            aMap.getUiSettings().setMyLocationButtonEnabled(true);
            aMap.setMyLocationEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // A missing longitude extra means send-location mode, so the first menu item becomes the
        // send button; in view mode it is left as the base menu set it.
        if (getIntent().getDoubleExtra(LONGITUDE_EXTRA, -190) == -190) {
            // send location mode
            MenuItem rightBtn = menu.getItem(0);
            rightBtn.setTitle(R.string.menu_send_location);
            rightBtn.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.right_btn) {
            sendLocation();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void sendLocation() {
        // With no fix yet, a three-second error is shown and the screen stays open. Otherwise
        // address, latitude and longitude are returned with RESULT_OK and the activity closes.
        if (lastLocation == null) {
            ProgressHud.showError(getApplicationContext(), getString(R.string.location_not_ready), 3000);
        } else {
            Intent data = new Intent();
            data.putExtra(ADDRESS_EXTRA, lastLocation.getAddress());
            data.putExtra(LATITUDE_EXTRA, lastLocation.getLatitude());
            data.putExtra(LONGITUDE_EXTRA, lastLocation.getLongitude());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
            // Stops location updates while paused; lastLocation keeps the last fix.
            deactivate();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * Platform location callbacks required by the listener interface; only the AMapLocation
     * overload below reacts to fixes.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes arriving after deactivate, and null fixes, are ignored. Each accepted fix updates
        // the my-location layer, zooms to level 18 and becomes lastLocation.
        if (locationChangedListener != null && aMapLocation != null) {
            locationChangedListener.onLocationChanged(aMapLocation);
            aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
            lastLocation = aMapLocation;
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The map calls this when its my-location layer needs data; the proxy is created only if
        // none exists.
        locationChangedListener = onLocationChangedListener;
        if (locationManagerProxy == null) {
            locationManagerProxy = LocationManagerProxy.getInstance(this);
            // Network-based updates, with a minimum interval of 2000 ms and a minimum distance of
            // 10 m, delivered to this activity.
            locationManagerProxy.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 2000, 10, this);
        }
    }

    @Override
    public void deactivate() {
        // Clearing the listener first turns late fixes into no-ops. The proxy is released and
        // nulled, so a later activate creates a new one.
        locationChangedListener = null;
        if (locationManagerProxy != null) {
            locationManagerProxy.removeUpdates(this);
            locationManagerProxy.destory();
        }
        locationManagerProxy = null;
    }
}
