/*
 * Shows one vehicle's latest stored position on a Google map, with a rotated status icon, a red
 * track through the stored points, an info window and distance figures in the header and panel.
 * onCreate sets the locale, restores the satellite and traffic switches from shared preferences,
 * builds a custom action bar, registers a receiver and then asks the map fragment for the map
 * asynchronously. onMapReady keeps the map, applies the saved settings and does the first draw.
 * Later draws come from onResume and from each matching broadcast, all through showData, which
 * re-reads the database every time. The marker, the isFirst flag and the row list are fields
 * shared across these redraws.
 */
package io.valvaria.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import io.valvaria.R;
import io.valvaria.adapter.CustomInfoWindowAdapter;
import io.valvaria.db.MySQLiteHelper;
import io.valvaria.model.Truck;
import io.valvaria.utility.Constant;
import io.valvaria.utility.utils;

import java.util.ArrayList;
import java.util.Locale;

public class DeviceMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Subtracted from each row's stored orientation before it becomes the marker rotation, so an
     * orientation of "180" gives a rotation of 90 and "45" gives -45.
     */
    private final int orientationDeviation = 90;
    private final String LOG_NAME = DeviceMapActivity.class.getSimpleName();
    private MySQLiteHelper mySQLiteHelper;
    /**
     * Rows from the latest showData read; addLine walks this list, so it must be refilled before
     * addLine runs.
     */
    private ArrayList<Truck> list = new ArrayList<>();
    private GoogleMap myMap;
    private RelativeLayout lay_back;
    RelativeLayout lay_trucker;
    ImageView lay_trucker_img;
    /**
     * True until the first draw that reaches the map completes, so only that draw zooms to level
     * 17 and later draws only pan.
     */
    private boolean isFirst = true;
    private SupportMapFragment fm;
    private CustomInfoWindowAdapter infoWindowAdapter;
    /**
     * The one vehicle marker, created on the first draw and then moved, rotated and re-iconed on
     * every later draw instead of being added again.
     */
    private Marker marker;
    Switch switch_traffic;
    Switch switch_satellite;
    TextView net_km, today_km;
    /**
     * Both switch listeners write through the single editor below and commit at once, so the
     * stored value changes as soon as a switch is flipped.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Force Hindi resources for this screen
        String languageToLoad  = "hi";
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        // The layout is inflated only after the configuration update above, so its views take
        // their strings and resources from the forced locale.
        setContentView(R.layout.activity_device_map);
        // Registered in a shared activity list; onDestroy removes this instance again.
        utils.activity_array.add(DeviceMapActivity.this);
        mySQLiteHelper = new MySQLiteHelper(DeviceMapActivity.this);
        preferences = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = preferences.edit();
        switch_traffic = findViewById(R.id.trafficate);
        switch_satellite = findViewById(R.id.satelliter);
        // myMap is only set in onMapReady, which cannot have run yet, so here only the switch
        // state is restored. setChecked runs before the listener below is attached, so restoring
        // the switch writes nothing back. Any stored value other than "satellite", including a
        // missing key read as "", counts as normal.
        if(preferences.getString(Constant.setting_map_type,"").equals("satellite")){
            switch_satellite.setChecked(true);
            if (myMap != null)
                myMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }else {
            switch_satellite.setChecked(false);
            if (myMap != null)
                myMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        // The plus icon toggles the settings panel between VISIBLE and GONE; GONE also frees its
        // space in the layout.
        final LinearLayout ll = findViewById(R.id.theLayout);
        ImageView plus = findViewById(R.id.showornot);
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ll.getVisibility()==View.VISIBLE){
                    ll.setVisibility(View.GONE);
                }else {
                    ll.setVisibility(View.VISIBLE);
                }
            }
        });
        switch_satellite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The stored strings are "satellite" and "normal"; only "satellite" is tested when
                // reading, so the choice survives a restart through the preference check above and
                // in onMapReady.
                if(b){
                    editor.putString(Constant.setting_map_type,"satellite");
                    if (myMap != null)
                        myMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }else {
                    editor.putString(Constant.setting_map_type,"normal");
                if (myMap != null)
                    myMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                // commit writes synchronously, so the value is on disk before the listener
                // returns.
                editor.commit();
            }
        });

        // Traffic uses the values "traffic" and "notraffic"; only an exact "traffic" enables the
        // layer, and an absent key leaves it off. As with the map type, the switch is restored
        // before its listener exists.
        if(preferences.getString(Constant.setting_map_traffic,"").equals("traffic")){
            switch_traffic.setChecked(true);
            if (myMap != null)
                myMap.setTrafficEnabled(true);
        }else {
            switch_traffic.setChecked(false);
            if (myMap != null)
                myMap.setTrafficEnabled(false);
        }

        switch_traffic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    editor.putString(Constant.setting_map_traffic,"traffic"); if (myMap != null)
                    myMap.setTrafficEnabled(true);
                }else {
                    editor.putString(Constant.setting_map_traffic,"notraffic"); if (myMap != null)
                        myMap.setTrafficEnabled(false);
                }
                editor.commit();
            }
        });

        // The title bar is replaced by an inflated custom view; all header widgets below exist
        // only if the activity has an action bar, so lay_trucker_img stays null otherwise.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            View customView = LayoutInflater.from(DeviceMapActivity.this).inflate(R.layout.top_titlebar_layout, null);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowTitleEnabled(false);
            // The custom view's parent is the support Toolbar; zero content insets let the custom
            // view span its full width.
            final Toolbar parent = (Toolbar) customView.getParent();
            parent.setContentInsetsAbsolute(0, 0);
            lay_back = customView.findViewById(R.id.lay_back);
            lay_back.setVisibility(View.GONE);
            lay_trucker = customView.findViewById(R.id.lay_trucker);
            lay_trucker.setVisibility(View.VISIBLE);
            lay_trucker_img = customView.findViewById(R.id.lay_trucker_img);

            // The title comes from the last row returned, the same row showData later treats as
            // the current vehicle.
            ArrayList<Truck> trucks = mySQLiteHelper.getDatabaseDataForOne();
            Truck objTruck = trucks.get(trucks.size() - 1);

            TextView text_title= customView.findViewById(R.id.text_title);
            text_title.setText(objTruck.getName());
            lay_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        today_km = findViewById(R.id.today_Km);
        net_km = findViewById(R.id.net_Km);
        // Opens the replay screen with no extras, so the replay screen has to find its own data.
        LinearLayout check_history = findViewById(R.id.check_History);
        check_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceMapActivity.this, ReplayActivity.class);
                startActivity(intent);
            }
        });
        // The receiver listens for this exact action string, the same one Broadcast.onReceive
        // checks; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("io.inditrack.activities.DeviceMapActivity");
        registerReceiver(broadcast, filter);
        // Called last so every view the draw code touches is already looked up before the map
        // callback can fire.
        initMap();
    }

    /**
     * Finds the map fragment in the inflated layout and requests the map; the result arrives later
     * in onMapReady, not in this call. A missing fragment gives a null fm and the
     * NullPointerException is only logged, so no map callback follows.
     */
    private void initMap() {
        try {
            fm =
                    (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
            fm.getMapAsync(this);

        } catch (NullPointerException e) {
            Log.d(LOG_NAME, e.getMessage());
        }
    }

    /**
     * Redraws from a fresh database read and then installs an info window adapter built from the
     * last row. show is true for onResume and broadcasts, so an info window that is already open
     * gets refreshed; onMapReady passes false and only installs the adapter. Any exception, such
     * as an unparsable coordinate string, is logged and ends the draw where it happened. Before
     * the map is ready the call does nothing.
     */
    private void showData(boolean show) {
        try {
            if (myMap != null) {
                list = mySQLiteHelper.getDatabaseDataForOne();

                // One row gets just the marker. Several rows get a track plus the marker at the
                // last row. No rows skip drawing, and then trucks.get(-1) below throws into the
                // catch.
                if (list.size()==1)
                {
                    // Coordinates are stored as strings and parsed here; a non-numeric value
                    // throws NumberFormatException into the catch below.
                    LatLng latlong = new LatLng(Double.valueOf(list.get(0).getLat()), Double.valueOf(list.get(0).getLng()));
                    // Zoom 17 is applied on the first draw only; later draws keep whatever zoom
                    // the user chose and only move the camera.
                    if (isFirst)
                        myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlong,17));
                    else
                        myMap.animateCamera(CameraUpdateFactory.newLatLng(latlong));

                    Float rotation=Float.valueOf(list.get(0).getOrientation())-orientationDeviation;

                    // The icon is set again on every update because getMarker may pick a different
                    // drawable when the state or icon type changes. getMarker also updates the
                    // header image and the km texts as a side effect.
                    if (marker == null) {
                        marker = myMap.addMarker(new MarkerOptions()
                                .position(latlong)
                                .anchor(0.5f, 0.5f)
                                .draggable(true)
                                .rotation(rotation)
                                .icon(BitmapDescriptorFactory.fromBitmap(utils.getResizedBitmap(BitmapFactory.decodeResource(getResources(), getMarker(list.get(0))),(int)getResources().getDimension(R.dimen._28sdp),(int)getResources().getDimension(R.dimen._32sdp)))));
                    } else {
                        marker.setPosition(latlong);
                        marker.setRotation(rotation);
                        // The drawable is decoded and resized to the _28sdp by _32sdp dimensions
                        // on each call, the same size used when the marker is created.
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(utils.getResizedBitmap(BitmapFactory.decodeResource(getResources(), getMarker(list.get(0))),(int)getResources().getDimension(R.dimen._28sdp),(int)getResources().getDimension(R.dimen._32sdp))));
                    }

                }
                else
                    addLine();
                // Cleared only after drawing succeeded; an exception above leaves it true, so the
                // next successful draw still zooms in.
                isFirst = false;
                // Returning false lets the map also run its default click behaviour, which shows
                // the info window and moves the camera to the marker.
                myMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    public boolean onMarkerClick(Marker marker) {
                        marker.showInfoWindow();
                        return false;
                    }
                });
                // A second read of the table; its last row feeds the info window, matching list's
                // last row unless the table changed between the reads.
                ArrayList<Truck> trucks = mySQLiteHelper.getDatabaseDataForOne();
                final Truck objvehicle = trucks.get(trucks.size() - 1);
                // Info windows are drawn as a static image, so hiding and reshowing an open one is
                // what makes the new adapter's content appear.
                if (show && infoWindowAdapter != null && marker != null && marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                    infoWindowAdapter = new CustomInfoWindowAdapter(DeviceMapActivity.this, objvehicle);
                    myMap.setInfoWindowAdapter(infoWindowAdapter);
                    marker.showInfoWindow();
                } else {
                    infoWindowAdapter = new CustomInfoWindowAdapter(DeviceMapActivity.this, objvehicle);
                    myMap.setInfoWindowAdapter(infoWindowAdapter);
                }
            }
        } catch (Exception e) {
            Log.d(LOG_NAME, e.getMessage());
        }
    }


    /**
     * For n rows this draws n-1 red segments between neighbouring rows and puts the marker at the
     * last row. For 3 rows it draws segments 0-1 and 1-2 and places the marker at row 2. Segments
     * are added to the map on each call and no reference to them is kept.
     */
    private void addLine() {
        for(int i = 0; i<list.size(); i++){
            // Only the last index handles the marker and camera, because it has no next row; every
            // other index joins row i to row i+1, so i+1 never goes past the end.
            if(i==list.size()-1){
                LatLng latLng = new LatLng(Double.valueOf(list.get(i).getLat()), Double.valueOf(list.get(i).getLng()));
                Float rotation=Float.valueOf(list.get(i).getOrientation())-orientationDeviation;
                // Same first-draw zoom rule as in showData for the single-row case.
                if (isFirst)
                    myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,17));
                else
                    myMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));

                if (marker == null) {
                    marker = myMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .anchor(0.5f, 0.5f)
                            .draggable(true)
                            .rotation(rotation)
                            .icon(BitmapDescriptorFactory.fromBitmap(utils.getResizedBitmap(BitmapFactory.decodeResource(getResources(), getMarker(list.get(i))),(int)getResources().getDimension(R.dimen._28sdp),(int)getResources().getDimension(R.dimen._32sdp)))));
                } else {
                    marker.setPosition(latLng);
                    marker.setRotation(rotation);
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(utils.getResizedBitmap(BitmapFactory.decodeResource(getResources(), getMarker(list.get(i))),(int)getResources().getDimension(R.dimen._28sdp),(int)getResources().getDimension(R.dimen._32sdp))));
                }
            }
            else {
                LatLng first = new LatLng(Double.valueOf(list.get(i).getLat()), Double.valueOf(list.get(i).getLng()));
                LatLng last = new LatLng(Double.valueOf(list.get(i+1).getLat()), Double.valueOf(list.get(i+1).getLng()));
                // Each pair is its own 5-pixel polyline in app_red, not one polyline holding every
                // point.
                PolylineOptions rectOptions = new PolylineOptions()
                        .add(first, last)
                        .width(5)
                        .color(getResources().getColor(R.color.app_red));
                myMap.addPolyline(rectOptions);
            }
        }
    }

    /**
     * Picks a marker drawable from the vehicle's state, then its icon type, and returns the
     * resource id. As side effects it fills net_km and today_km from the mileage fields and, in
     * most branches, puts the same drawable into the header image.
     */
    private int getMarker(Truck objVehicle) {

        // Double.MIN_VALUE is the smallest positive double, so this passes for any positive
        // mileage; zero or negative shows "-" in both fields. net_km shows mileage divided by
        // 1000, for example 12500 as 12.5 in utils.decimalFormat's format.
        if(Double.valueOf(objVehicle.getMileage())>Double.MIN_VALUE){
            net_km.setText(utils.decimalFormat.format(Double.valueOf(objVehicle.getMileage())/1000));
            if(Double.valueOf(objVehicle.getMileage_yesterday())>Double.MIN_VALUE){
                // Today's figure is mileage minus yesterday's, e.g. 12500 - 10000 = 2500, shown as
                // 2.5. A result of zero or less leaves today_km holding whatever it showed before.
                double value = Double.valueOf(objVehicle.getMileage())- Double.valueOf(objVehicle.getMileage_yesterday());
                if(value>0)
                {
                    today_km.setText(utils.decimalFormat.format(value/1000));
                }
            }else {
                today_km.setText("-");
            }
        }else {
            today_km.setText("-");
            net_km.setText("-");
        }



        // States compare case-insensitively: "moving", "overspeed" and "idle" have their own
        // drawables, "stopped" splits on the ps flag, and any other non-empty state uses the same
        // set as stopped without ps. Within each state the icon types truck, car, mobile, bus and
        // 2-wheeler are matched, and any other icon falls back to that state's truck drawable.
        if (!TextUtils.isEmpty(objVehicle.getState())) {
            if (objVehicle.getState().equalsIgnoreCase("moving")) {
                if (objVehicle.getIcon().equalsIgnoreCase("truck")) {
                    lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.green_marker_truck));
                    return R.drawable.green_marker_truck;
                } else if (objVehicle.getIcon().equalsIgnoreCase("car")) {
                    lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_car_moving));
                    return R.drawable.ic_car_moving;
                } else if (objVehicle.getIcon().equalsIgnoreCase("mobile")) {
                    lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_mobile_moving));
                    return R.drawable.ic_mobile_moving;
                } else if (objVehicle.getIcon().equalsIgnoreCase("bus")) {
                    lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_bus_moving));
                    return R.drawable.ic_bus_moving;
                } else if (objVehicle.getIcon().equalsIgnoreCase("2-wheeler")) {
                    lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_2_wheeler_moving));
                    return R.drawable.ic_2_wheeler_moving;
                } else {
                    lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.green_marker_truck));
                    return R.drawable.green_marker_truck;
                }
            } else if (objVehicle.getState().equalsIgnoreCase("overspeed")) {
                if (objVehicle.getIcon().equalsIgnoreCase("truck")) {
                    lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.blue_marker_truck));
                    return R.drawable.blue_marker_truck;
                } else if (objVehicle.getIcon().equalsIgnoreCase("car")) {
                    lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_car_overspeed));
                    return R.drawable.ic_car_overspeed;
                } else if (objVehicle.getIcon().equalsIgnoreCase("mobile")) {
                    lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_mobile_over_speed));
                    return R.drawable.ic_mobile_over_speed;
                } else if (objVehicle.getIcon().equalsIgnoreCase("bus")) {
                    lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_bus_overspeed));
                    return R.drawable.ic_bus_overspeed;
                } else if (objVehicle.getIcon().equalsIgnoreCase("2-wheeler")) {
                    lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_2_wheeler_overspeed));
                    return R.drawable.ic_2_wheeler_overspeed;
                } else {
                    lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.blue_marker_truck));
                    return R.drawable.blue_marker_truck;
                }
            } else if (objVehicle.getState().equalsIgnoreCase("idle")) {
                if (objVehicle.getIcon().equalsIgnoreCase("truck")) {
                    lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.yellow_marker_truck));
                    return R.drawable.yellow_marker_truck;
                } else if (objVehicle.getIcon().equalsIgnoreCase("car")) {
                    lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_car_idle));
                    return R.drawable.ic_car_idle;
                } else if (objVehicle.getIcon().equalsIgnoreCase("mobile")) {
                    lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_mobile_idle));
                    return R.drawable.ic_mobile_idle;
                } else if (objVehicle.getIcon().equalsIgnoreCase("bus")) {
                    lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_bus_idle));
                    return R.drawable.ic_bus_idle;
                } else if (objVehicle.getIcon().equalsIgnoreCase("2-wheeler")) {
                    lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_2_wheeler_idle));
                    return R.drawable.ic_2_wheeler_idle;
                } else {
                    lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.yellow_marker_truck));
                    return R.drawable.yellow_marker_truck;
                }
            } else if (objVehicle.getState().equalsIgnoreCase("stopped")) {
                // Only a ps value of "true", in any case, gives the stopped drawables; anything
                // else gives the no-ps set, which is also used for unrecognised states.
                if (objVehicle.getPs().equalsIgnoreCase("true")) {
                    if (objVehicle.getIcon().equalsIgnoreCase("truck")) {
                        lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.red_marker_truck));
                        return R.drawable.red_marker_truck;
                    } else if (objVehicle.getIcon().equalsIgnoreCase("car")) {
                        lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_car_stopped));
                        return R.drawable.ic_car_stopped;
                    } else if (objVehicle.getIcon().equalsIgnoreCase("mobile")) {
                        lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_mobile_stopped));
                        return R.drawable.ic_mobile_stopped;
                    } else if (objVehicle.getIcon().equalsIgnoreCase("bus")) {
                        lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_bus_stopped));
                        return R.drawable.ic_bus_stopped;
                    } else if (objVehicle.getIcon().equalsIgnoreCase("2-wheeler")) {
                        lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_2_wheeler_stopped));
                        return R.drawable.ic_2_wheeler_stopped;
                    } else {
                        lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.red_marker_truck));
                        return R.drawable.red_marker_truck;
                    }
                } else {
                    if (objVehicle.getIcon().equalsIgnoreCase("truck")) {
                        lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.black_marker_truck));
                        return R.drawable.black_marker_truck;
                    } else if (objVehicle.getIcon().equalsIgnoreCase("car")) {
                        lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_gps));
                        return R.drawable.ic_no_gps;
                    } else if (objVehicle.getIcon().equalsIgnoreCase("mobile")) {
                        lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_mobile_no_ps));
                        return R.drawable.ic_mobile_no_ps;
                    } else if (objVehicle.getIcon().equalsIgnoreCase("bus")) {
                        lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_bus_no_ps));
                        return R.drawable.ic_bus_no_ps;
                    } else if (objVehicle.getIcon().equalsIgnoreCase("2-wheeler")) {
                        lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_2_whleer_no_ps));
                        return R.drawable.ic_2_whleer_no_ps;
                    } else {
                        lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.black_marker_truck));
                        return R.drawable.black_marker_truck;
                    }
                }
            } else {
                // An unrecognised but non-empty state maps to exactly the same drawables as
                // stopped without ps.
                if (objVehicle.getIcon().equalsIgnoreCase("truck")) {
                    lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.black_marker_truck));
                    return R.drawable.black_marker_truck;
                } else if (objVehicle.getIcon().equalsIgnoreCase("car")) {
                    lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_gps));
                    return R.drawable.ic_no_gps;
                } else if (objVehicle.getIcon().equalsIgnoreCase("mobile")) {
                    lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_mobile_no_ps));
                    return R.drawable.ic_mobile_no_ps;
                } else if (objVehicle.getIcon().equalsIgnoreCase("bus")) {
                    lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_bus_no_ps));
                    return R.drawable.ic_bus_no_ps;
                } else if (objVehicle.getIcon().equalsIgnoreCase("2-wheeler")) {
                    lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_2_whleer_no_ps));
                    return R.drawable.ic_2_whleer_no_ps;
                } else {
                    lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.black_marker_truck));
                    return R.drawable.black_marker_truck;
                }
            }
        } else {
            // With an empty or null state the no-ps drawables are returned, but the header image
            // is changed only for an unrecognised icon; for the five known icons it keeps its
            // previous picture.
            if (objVehicle.getIcon().equalsIgnoreCase("truck")) {
                return R.drawable.black_marker_truck;
            } else if (objVehicle.getIcon().equalsIgnoreCase("car")) {
                return R.drawable.ic_no_gps;
            } else if (objVehicle.getIcon().equalsIgnoreCase("mobile")) {
                return R.drawable.ic_mobile_no_ps;
            } else if (objVehicle.getIcon().equalsIgnoreCase("bus")) {
                return R.drawable.ic_bus_no_ps;
            } else if (objVehicle.getIcon().equalsIgnoreCase("2-wheeler")) {
                return R.drawable.ic_2_whleer_no_ps;
            } else {
                lay_trucker_img.setImageDrawable(getResources().getDrawable(R.drawable.black_marker_truck));
                return R.drawable.black_marker_truck;
            }
        }
    }


    /**
     * Created with the activity itself, so the same instance is registered in onCreate and
     * unregistered in onDestroy.
     */
    BroadcastReceiver broadcast = new Broadcast();

    /**
     * Redraws each time the screen returns to the foreground so rows written while it was hidden
     * appear. On the first resume the map may not be ready yet, and then showData does nothing
     * until onMapReady.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showData(true);
    }

    /**
     * Undoes the two registrations from onCreate: removal from the shared activity list and the
     * receiver, which must be unregistered once for each registration.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        utils.activity_array.remove(this);
        unregisterReceiver(broadcast);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The saved map type and traffic are applied here because the map did not yet exist when
        // onCreate read the preferences.
        myMap = googleMap;
        if(preferences.getString(Constant.setting_map_type,"").equals("satellite")){
            myMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }else {
            myMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        // Uses the same exact-string rule as the traffic switch, so only "traffic" enables the
        // layer.
        myMap.setTrafficEnabled(preferences.getString(Constant.setting_map_traffic,"").equals("traffic"));
        // Map controls are set up before the first draw so the user can zoom and pan the moment
        // the marker appears.
        myMap.getUiSettings().setZoomControlsEnabled(true);
        myMap.getUiSettings().setScrollGesturesEnabled(true);
        myMap.getUiSettings().setZoomGesturesEnabled(true);
        myMap.getUiSettings().setRotateGesturesEnabled(false);
        myMap.getUiSettings().setAllGesturesEnabled(true);
        if (myMap == null) {
            Toast.makeText(DeviceMapActivity.this, "Sorry! unable to  maps", Toast.LENGTH_SHORT).show();
        }
        // First draw with show false, because no info window can be open yet.
        showData(false);
    }

    /**
     * An inner class, so it can call the enclosing activity's showData; it redraws only for the
     * action string registered in onCreate, with show true so an open info window is refreshed.
     */
    class Broadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("io.inditrack.activities.DeviceMapActivity"))
                showData(true);
        }
    }
}
