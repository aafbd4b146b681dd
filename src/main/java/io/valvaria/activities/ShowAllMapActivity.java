/*
 * Shows every truck read from the local database as a rotated, state-coloured marker on a Google
 * map and keeps those markers in step with later data. Once the map fragment reports the map
 * ready, showData reads the truck list. A lone truck takes its own reuse-or-replace path, while
 * several go through addMarker, which matches existing markers to trucks by the name stored as
 * each marker's tag. Only the first successful pass moves the camera, to a fixed zoom on a lone
 * truck or to the box around all trucks. Later refreshes come from onResume and from a registered
 * broadcast, and an info-window adapter builds a detail card for a tapped marker. All of these
 * share the truck list, the marker fields and selectedMarker.
 */
package io.valvaria.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.valvaria.R;
import io.valvaria.db.MySQLiteHelper;
import io.valvaria.model.Truck;
import io.valvaria.utility.Constant;
import io.valvaria.utility.utils;

import java.util.ArrayList;

public class ShowAllMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs; showData does nothing while it is null, so an onResume that
     * comes before the map is ready draws nothing.
     */
    private GoogleMap myMap;
    private MySQLiteHelper mySQLiteHelper;
    /**
     * marker is the marker of the latest add or update; after a multi-truck pass it points at the
     * last truck's marker, which the single-truck path relies on. selectedMarker is the marker
     * whose info window was last built, set by the adapter.
     */
    private Marker marker, selectedMarker;
    private SupportMapFragment fm;
    /**
     * Subtracted from each truck's orientation to get the marker rotation; an orientation of 180
     * gives a rotation of 90.
     */
    private final int orientationDeviation = 90;
    /**
     * Latest truck list read by showData; the info-window adapter looks trucks up here by name, so
     * a card reflects the most recent read.
     */
    private ArrayList<Truck> list = new ArrayList<>();
    /**
     * Corners of the box around all trucks, filled only on the first pass that finds two or more
     * trucks.
     */
    private Double min_lat = null, min_lon = null, max_lat = null, max_lon = null;
    /**
     * Stays true until a showData pass gets through its branches without throwing; only such a
     * first pass moves the camera.
     */
    private boolean isFirst = true;
    /**
     * oldListMarkers holds the markers currently on the map, each tagged with its truck name;
     * newListMarkers is scratch space that addMarker fills during one pass.
     */
    private ArrayList<Marker> oldListMarkers = new ArrayList<>(), newListMarkers = new ArrayList<>();
    private final String LOG_NAME = ShowAllMapActivity.class.getSimpleName();
    private SharedPreferences preferences;
    private TextView text_title;
    private RelativeLayout lay_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_all_map);

        // Adds this activity to a shared list held by utils; onDestroy takes it out again.
        utils.activity_array.add(this);

        mySQLiteHelper = new MySQLiteHelper(this);

        // Preferences file named after the app; onMapReady reads the map type from it, so it must
        // be set before initMap runs.
        preferences = this.getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

        // The title bar is replaced by a custom layout whose back area finishes the activity;
        // without an action bar none of this is set up.
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null){
            mActionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater mInflater = LayoutInflater.from(this);
            View mCustomView = mInflater.inflate(R.layout.top_titlebar_layout, null);
            mActionBar.setCustomView(mCustomView);
            mActionBar.setDisplayShowTitleEnabled(false);
            Toolbar parent = (Toolbar) mCustomView.getParent();
            // Removes the toolbar's default start and end insets so the custom view spans the full
            // width.
            parent.setContentInsetsAbsolute(0, 0);

            lay_back = mCustomView.findViewById(R.id.lay_back);
            text_title = mCustomView.findViewById(R.id.text_title);
            text_title.setText("Map");

            lay_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // Refreshes arrive by broadcast; the receiver is registered here and unregistered in
        // onDestroy, pairing each create with one destroy.
        IntentFilter intentFilter = new IntentFilter("io.inditrack.activities.ShowAllMapActivity");
        registerReceiver(broadcast, intentFilter);

        // Map setup runs last so the preferences and receiver it depends on already exist.
        initMap();
    }

    private void initMap() {
        try {
            // If the layout has no map fragment with this id, the call on null throws and is
            // logged, and onMapReady never runs.
            fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            fm.getMapAsync(this);
        } catch (NullPointerException e) {
            Log.d(LOG_NAME, e.getMessage());
        }
    }

    /**
     * Reads the trucks and syncs the markers. With isShowInfo false (the call from onMapReady) it
     * installs the info-window adapter; with true (onResume, broadcast) it only redraws an open
     * info window. Any exception, such as an unparsable coordinate, ends the pass, is logged and
     * leaves the markers as they were.
     */
    private void showData(boolean isShowInfo) {
        try {
            if (myMap != null) {
                list = mySQLiteHelper.getDatabaseData();

                // A single truck skips addMarker. An empty list falls into the multi-truck branch,
                // where on the first pass list.get(0) throws, so isFirst stays true.
                if (list.size() == 1) {
                    LatLng latLng = new LatLng(Double.valueOf(list.get(0).getLat()), Double.valueOf(list.get(0).getLng()));

                    // Zoom level 13, centred on the truck, only on the first pass.
                    if (isFirst)
                        myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));

                    Float orientation = Float.valueOf(list.get(0).getOrientation()) - orientationDeviation;

                    if (oldListMarkers.size() == 0) {
                        marker = myMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .anchor(0.5f, 0.5f)
                                .draggable(true)
                                .rotation(orientation)
                                .icon(BitmapDescriptorFactory.fromBitmap(utils.getResizedBitmap(
                                        BitmapFactory.decodeResource(getResources(), getMarker(list.get(0))),
                                        (int) getResources().getDimension(R.dimen._28sdp),
                                        (int) getResources().getDimension(R.dimen._32sdp)))));
                        marker.setTag(list.get(0).getName());
                    } else {
                        // Taking the working marker out of the list spares it from the removal
                        // below so it can be reused. Example: last pass A, B, C (marker is C) and
                        // now only C: A and B go and C's marker is moved. Now only A: A and B go,
                        // then C's tag doesn't match, so C is replaced by a new marker for A.
                        oldListMarkers.remove(marker);
                        // Markers of the trucks no longer listed come off the map.
                        for (Marker old : oldListMarkers)
                            old.remove();
                        oldListMarkers.clear();

                        if (marker.getTag().equals(list.get(0).getName())) {
                            marker.setPosition(latLng);
                            marker.setRotation(orientation);
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(utils.getResizedBitmap(
                                    BitmapFactory.decodeResource(getResources(), getMarker(list.get(0))),
                                    (int) getResources().getDimension(R.dimen._28sdp),
                                    (int) getResources().getDimension(R.dimen._32sdp))));
                        } else {
                            // Clears the selection so a later refresh doesn't try to reopen the
                            // info window of a removed marker.
                            if (selectedMarker != null && selectedMarker == marker) {
                                selectedMarker = null;
                            }

                            marker.remove();
                            marker = myMap.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .anchor(0.5f, 0.5f)
                                    .draggable(true)
                                    .rotation(orientation)
                                    .icon(BitmapDescriptorFactory.fromBitmap(utils.getResizedBitmap(
                                            BitmapFactory.decodeResource(getResources(), getMarker(list.get(0))),
                                            (int) getResources().getDimension(R.dimen._28sdp),
                                            (int) getResources().getDimension(R.dimen._32sdp)))));
                            marker.setTag(list.get(0).getName());
                        }
                    }

                    // Leaves exactly one entry, the lone truck's marker, for the next pass to
                    // compare against.
                    oldListMarkers.add(marker);
                } else {
                    if (isFirst) {
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        // Seeds all four extremes from the first truck, then widens them with each
                        // later one. Example: trucks at (10, 20) and (12, 18) give min (10, 18)
                        // and max (12, 20).
                        min_lat = Double.valueOf(list.get(0).getLat());
                        min_lon = Double.valueOf(list.get(0).getLng());
                        max_lat = Double.valueOf(list.get(0).getLat());
                        max_lon = Double.valueOf(list.get(0).getLng());

                        for (int i = 1; i < list.size(); i++) {
                            if (min_lon > Double.valueOf(list.get(i).getLng())) {
                                min_lon = Double.valueOf(list.get(i).getLng());
                            }

                            if (min_lat > Double.valueOf(list.get(i).getLat())) {
                                min_lat = Double.valueOf(list.get(i).getLat());
                            }

                            if (max_lon < Double.valueOf(list.get(i).getLng())) {
                                max_lon = Double.valueOf(list.get(i).getLng());
                            }

                            if (max_lat < Double.valueOf(list.get(i).getLat())) {
                                max_lat = Double.valueOf(list.get(i).getLat());
                            }
                        }

                        // Two opposite corners are enough for the builder to span the whole box.
                        builder.include(new LatLng(min_lat, min_lon));
                        builder.include(new LatLng(max_lat, max_lon));

                        LatLngBounds bounds = builder.build();

                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                        int width = metrics.widthPixels;
                        int height = metrics.heightPixels;
                        // On a 1080-pixel-wide screen the padding is 216 pixels on each side.
                        int padding = (int) (width * 0.20); // offset from edges of the map 20% of screen

                        // Giving the screen size explicitly lets the bounds update be built
                        // without waiting for the map view's own layout size.
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);

                        myMap.animateCamera(cu);
                    }

                    addMarker();
                }

                // Cleared after either branch so later refreshes keep whatever camera position the
                // user has chosen.
                isFirst = false;

                // Returning false keeps the map's default click behaviour, which centres on the
                // marker and opens its info window.
                myMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        marker.showInfoWindow();
                        return false;
                    }
                });

                // Info windows are drawn once as a snapshot, so new data only appears after hiding
                // and reshowing; this is done only while the selected marker's window is open.
                if (isShowInfo) {
                    if (infoWindowAdapter != null && selectedMarker != null && selectedMarker.isInfoWindowShown()) {
                        selectedMarker.hideInfoWindow();
                        myMap.setInfoWindowAdapter(infoWindowAdapter);
                        selectedMarker.showInfoWindow();
                    }
                } else {
                    myMap.setInfoWindowAdapter(infoWindowAdapter);
                }
            }
        } catch (Exception e) {
            Log.d(LOG_NAME, e.getMessage());
        }
    }

    /**
     * Syncs markers to a list of several trucks. With no markers yet, one is created per truck;
     * otherwise each truck updates the first marker carrying its name or gets a new one, and
     * markers whose truck is gone are removed. Afterwards marker refers to the last truck's
     * marker.
     */
    private void addMarker() {
        newListMarkers.clear();

        if (oldListMarkers.size() == 0) {
            oldListMarkers.clear();
            for (int i = 0; i < list.size(); i++) {
                LatLng latLng = new LatLng(Double.valueOf(list.get(i).getLat()), Double.valueOf(list.get(i).getLng()));
                Float orientation = Float.valueOf(list.get(i).getOrientation()) - orientationDeviation;
                marker = myMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .anchor(0.5f, 0.5f)
                        .draggable(true)
                        .rotation(orientation)
                        .icon(BitmapDescriptorFactory.fromBitmap(utils.getResizedBitmap(
                                BitmapFactory.decodeResource(getResources(), getMarker(list.get(i))),
                                (int) getResources().getDimension(R.dimen._28sdp),
                                (int) getResources().getDimension(R.dimen._32sdp)))));
                marker.setTag(list.get(i).getName());
                oldListMarkers.add(marker);
                newListMarkers.add(marker);
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                LatLng latLng = new LatLng(Double.valueOf(list.get(i).getLat()), Double.valueOf(list.get(i).getLng()));
                Float orientation = Float.valueOf(list.get(i).getOrientation()) - orientationDeviation;
                boolean isMarker = false;

                for (int j = 0; j < oldListMarkers.size(); j++) {
                    // Names are the only key, so the first marker whose tag equals this truck's
                    // name is reused.
                    if (oldListMarkers.get(j).getTag().equals(list.get(i).getName())) {
                        isMarker = true;
                        marker = oldListMarkers.get(j);
                        marker.setPosition(latLng);
                        marker.setRotation(orientation);
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(utils.getResizedBitmap(
                                BitmapFactory.decodeResource(getResources(), getMarker(list.get(i))),
                                (int) getResources().getDimension(R.dimen._28sdp),
                                (int) getResources().getDimension(R.dimen._32sdp))));
                        break;
                    }
                }

                // A truck with no marker yet gets a fresh one tagged with its name.
                if (!isMarker) {
                    marker = myMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .anchor(0.5f, 0.5f)
                            .draggable(true)
                            .rotation(orientation)
                            .icon(BitmapDescriptorFactory.fromBitmap(utils.getResizedBitmap(
                                    BitmapFactory.decodeResource(getResources(), getMarker(list.get(i))),
                                    (int) getResources().getDimension(R.dimen._28sdp),
                                    (int) getResources().getDimension(R.dimen._32sdp)))));
                    marker.setTag(list.get(i).getName());
                }

                // Reused and new markers alike go into the new list, which decides what survives
                // below.
                newListMarkers.add(marker);
            }

            // Markers of trucks missing from this list come off the map. The old list then holds
            // exactly the markers for trucks in this list, in list order.
            for (Marker old : oldListMarkers)
                if (!newListMarkers.contains(old))
                    old.remove();
            oldListMarkers.clear();

            // Copied element by element so oldListMarkers keeps its own list object, while
            // newListMarkers is cleared at the start of the next pass.
            for (int i = 0; i < newListMarkers.size(); i++) {
                oldListMarkers.add(newListMarkers.get(i));
            }
        }
    }

    /**
     * Picks the marker drawable from the state, ignoring case: moving green, overspeed blue, idle
     * yellow, stopped red, any other text the black marker, and a null or empty state the separate
     * truck_black drawable.
     */
    private int getMarker(Truck truck) {
        if (!TextUtils.isEmpty(truck.getState())) {
            if (truck.getState().equalsIgnoreCase("moving")) {
                return R.drawable.green_marker_truck;
            } else if (truck.getState().equalsIgnoreCase("overspeed")) {
                return R.drawable.blue_marker_truck;
            } else if (truck.getState().equalsIgnoreCase("idle")) {
                return R.drawable.yellow_marker_truck;
            } else if (truck.getState().equalsIgnoreCase("stopped")) {
                return R.drawable.red_marker_truck;
            } else {
                return R.drawable.black_marker_truck;
            }
        } else {
            return R.drawable.truck_black;
        }
    }

    /**
     * Builds the info-window card for a marker from the truck in list whose name equals the
     * marker's tag.
     */
    private GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default window frame, with getInfoContents supplying what
            // goes inside it.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Records the marker so showData can reopen its window after a refresh.
            selectedMarker = marker;
            View myContentView = getLayoutInflater().inflate(
                    R.layout.info_window_layout, null);

            String search = (String) marker.getTag();
            Truck item = null;
            // The loop doesn't stop at a match, so with duplicate names the last matching truck is
            // used.
            for(int i=0; i<list.size(); i++) {
                if (search.equals(list.get(i).getName())) {
                    item = list.get(i);
                }
            }

            // If no truck matches, returning null lets the map fall back to its default contents.
            if (item != null) {
                TextView text_title = myContentView.findViewById(R.id.text_title);
                TextView text_address = myContentView.findViewById(R.id.text_addres);
                TextView text_last_update = myContentView.findViewById(R.id.text_last_update);
                TextView text_temperature = myContentView.findViewById(R.id.text_temperature);
                TextView text_fuel = myContentView.findViewById(R.id.text_fuel);
                ImageView image_ignition = myContentView.findViewById(R.id.image_ignition);
                ImageView image_conditioner = myContentView.findViewById(R.id.image_conditioner);
                ImageView image_door = myContentView.findViewById(R.id.image_door);
                TextView text_state = myContentView.findViewById(R.id.text_state);
                TextView text_speed = myContentView.findViewById(R.id.text_speed);
                TextView text_net = myContentView.findViewById(R.id.text_net);

                text_title.setText(item.getName());
                text_address.setText(item.getAddress());
                text_speed.setText(item.getSpeed() + "km/h");

                try {
                    // The time is parsed as a long; if it or any later number in this block fails
                    // to parse, the catch skips the rest of the block, leaving last update, state
                    // and net as the layout has them.
                    text_last_update.setText(utils.getDateTime("yyyy/MM/dd/ hh:mm:ss a", Long.parseLong(item.getTime())));

                    if (!TextUtils.isEmpty(item.getState())) {

                        String time = "";

                        if (item.getState().equalsIgnoreCase("moving")) {
                            text_state.setTextColor(ContextCompat.getColor(ShowAllMapActivity.this, R.color.app_green));
                            // The since part is the packet time minus the value recorded for the
                            // current state, passed to utils.getHMS; overspeed and unknown states
                            // get no since part.
                            time = " since " + utils.getHMS(Long.valueOf(item.getPacket_time()) - Long.valueOf(item.getMoving())) + " secs";
                        } else if (item.getState().equalsIgnoreCase("overspeed")) {
                            text_state.setTextColor(ContextCompat.getColor(ShowAllMapActivity.this, R.color.app_blue));
                        } else if (item.getState().equalsIgnoreCase("idle")) {
                            text_state.setTextColor(ContextCompat.getColor(ShowAllMapActivity.this, R.color.app_yellow));
                            time = " since " + utils.getHMS(Long.valueOf(item.getPacket_time()) - Long.valueOf(item.getIdle())) + " secs";
                        } else if (item.getState().equalsIgnoreCase("stopped")) {
                            text_state.setTextColor(ContextCompat.getColor(ShowAllMapActivity.this, R.color.app_red));
                            time = " since " + utils.getHMS(Long.valueOf(item.getPacket_time()) - Long.valueOf(item.getStopped())) + " secs";
                        } else {
                            text_state.setTextColor(ContextCompat.getColor(ShowAllMapActivity.this, R.color.colorPrimary));
                        }

                        text_state.setText(item.getState() + time);
                    } else {
                        text_state.setText("-");
                        text_state.setTextColor(ContextCompat.getColor(ShowAllMapActivity.this, R.color.colorPrimary));
                    }

                    // Double.MIN_VALUE is the smallest positive double, so net figures show only
                    // for a positive mileage; zero or negative shows a dash.
                    if (Double.valueOf(item.getMileage()) > Double.MIN_VALUE) {
                        double mileage = Double.valueOf(item.getMileage());
                        // Mileage is divided by 1000 before formatting, so 12500 is formatted from
                        // 12.5.
                        String net = "Net: " + utils.decimalFormat.format(mileage / 1000D);

                        if (Double.valueOf(item.getMileage_yesterday()) > Double.MIN_VALUE) {
                            // Today's distance is the total minus yesterday's total, shown only
                            // when positive; 12500 and 10000 give 2.5.
                            double today = Double.valueOf(item.getMileage()) - Double.valueOf(item.getMileage_yesterday());

                            if (today > 0) {
                                net += "   Today: " + utils.decimalFormat.format(today / 1000D);
                            }
                        }

                        text_net.setText(net);
                    } else {
                        text_net.setText("-");
                    }
                } catch (Exception e) {
                    Log.d(LOG_NAME, e.getMessage());
                }

                if (!TextUtils.isEmpty(item.getTemperature())) {
                    text_temperature.setText(item.getTemperature());
                } else {
                    text_temperature.setText("-");
                }

                if (!TextUtils.isEmpty(item.getFuel())) {
                    text_fuel.setText(item.getFuel());
                } else {
                    text_fuel.setText("-");
                }

                // Each indicator is made visible first, then tinted green for true, yellow for
                // false, and hidden for empty or any other text.
                image_ignition.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(item.getIg())) {
                    if (item.getIg().equalsIgnoreCase("true")) {
                        image_ignition.setColorFilter(ContextCompat.getColor(ShowAllMapActivity.this, R.color.app_green));
                    } else if (item.getIg().equalsIgnoreCase("false")) {
                        image_ignition.setColorFilter(ContextCompat.getColor(ShowAllMapActivity.this, R.color.app_yellow));
                    } else {
                        image_ignition.setVisibility(View.GONE);
                    }
                } else {
                    image_ignition.setVisibility(View.GONE);
                }

                // Same three-way rule as the ignition icon.
                image_conditioner.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(item.getAc())) {
                    if (item.getAc().equalsIgnoreCase("true")) {
                        image_conditioner.setColorFilter(ContextCompat.getColor(ShowAllMapActivity.this, R.color.app_green));
                    } else if (item.getAc().equalsIgnoreCase("false")) {
                        image_conditioner.setColorFilter(ContextCompat.getColor(ShowAllMapActivity.this, R.color.app_yellow));
                    } else {
                        image_conditioner.setVisibility(View.GONE);
                    }
                } else {
                    image_conditioner.setVisibility(View.GONE);
                }

                // Same three-way rule as the ignition icon.
                image_door.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(item.getDoor())) {
                    if (item.getDoor().equalsIgnoreCase("true")) {
                        image_door.setColorFilter(ContextCompat.getColor(ShowAllMapActivity.this, R.color.app_green));
                    } else if (item.getDoor().equalsIgnoreCase("false")) {
                        image_door.setColorFilter(ContextCompat.getColor(ShowAllMapActivity.this, R.color.app_yellow));
                    } else {
                        image_door.setVisibility(View.GONE);
                    }
                } else {
                    image_door.setVisibility(View.GONE);
                }

                return myContentView;
            }

            return null;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws any open info window with fresh data; before the map is ready this does nothing.
        showData(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onCreate, so the receiver is released with the activity.
        utils.activity_array.remove(this);
        unregisterReceiver(broadcast);
    }

    /**
     * Kept in a field so the same instance is both registered and unregistered.
     */
    BroadcastReceiver broadcast = new Broadcast();

    class Broadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action this activity registered for triggers a refresh.
            if (intent.getAction().equals("io.inditrack.activities.ShowAllMapActivity")) {
                showData(true);
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        myMap = googleMap;

        // Only the stored value satellite selects satellite imagery; any other value, including
        // none stored, gives the normal map.
        String type = preferences.getString(Constant.setting_map_type, "");

        if (type.equals("satellite")) {
            myMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else {
            myMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        myMap.getUiSettings().setZoomControlsEnabled(true);
        myMap.getUiSettings().setScrollGesturesEnabled(true);
        myMap.getUiSettings().setZoomGesturesEnabled(true);
        // Rotation gestures are off, keeping north up, so marker rotations read against a fixed
        // map.
        myMap.getUiSettings().setRotateGesturesEnabled(false);

        if (myMap == null) {
            Toast.makeText(this, "Sorry! unable to  maps", Toast.LENGTH_SHORT).show();
        }

        // First data pass: positions the camera and installs the info-window adapter.
        showData(false);
    }
}
