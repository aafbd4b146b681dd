/*
 * Fetches one vehicle's recorded positions between two timestamps from a server, draws them as a
 * route on a Google map and replays the trip by animating a marker from point to point. onCreate
 * reads the time range, loads the vehicle row, asks for the map asynchronously and starts the
 * getData task, which posts the request off the main thread and parses the reply into
 * listLatLngPacket. showData runs both from onMapReady and after parsing, and draws only once the
 * map and the points are both present, so either can arrive first. For a route of two or more
 * points, addLine draws the segments and flags, and initAnimation puts the marker on the first
 * point and wires the playback buttons. play, pause, stop, next and previous then share
 * startPosition, listAnim, anims, animatorSet and isPlay to track where the replay is.
 */
package io.valvaria.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Property;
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
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import io.valvaria.R;
import io.valvaria.adapter.CustomInfoWindowAdapter;
import io.valvaria.db.MySQLiteHelper;
import io.valvaria.model.LatLngPacket;
import io.valvaria.model.Truck;
import io.valvaria.utility.Constant;
import io.valvaria.utility.LatLngInterpolator;
import io.valvaria.utility.PostData;
import io.valvaria.utility.utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullReplayMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs; showData draws nothing before then.
     */
    private GoogleMap myMap;
    private SupportMapFragment fm;
    private RelativeLayout lay_back, lay_map;
    private TextView text_title;

    private SharedPreferences preferences;
    private Truck truckModel;
    private MySQLiteHelper mySQLiteHelper;
    /**
     * The whole route in server order, refilled on each successful reply; startPosition indexes
     * into it.
     */
    private List<LatLngPacket> listLatLngPacket = new ArrayList<>();
    /**
     * The slice being replayed: either the full list itself or a subList view beginning at
     * startPosition, so index i in this slice is point startPosition + i of the route.
     */
    private List<LatLngPacket> listAnim = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Chains the animators in anims so they run one after another; it is rebuilt on every call to
     * play.
     */
    private AnimatorSet animatorSet;
    private Marker marker;

    private ImageView image_play, image_pause, image_stop, image_next, image_previous;
    private TextView text_no_data;

    private CustomInfoWindowAdapter infoWindowAdapter;

    /**
     * Stays true until the first initAnimation so that first reset does not move the camera; after
     * that every marker step may recenter.
     */
    private boolean isFirst = true;
    /**
     * True while a replay runs; the set's end callback resets the replay only while this is still
     * set.
     */
    private boolean isPlay;

    private Double min_lat = null, min_lon = null, max_lat = null, max_lon = null;

    /**
     * Route index of the point the marker sits on or last headed for; also the first index of
     * listAnim.
     */
    private int startPosition;

    private final String LOG_NAME = FullReplayMapActivity.class.getSimpleName();

    BroadcastReceiver broadcast = new Broadcast();

    private long selectedToTimeStamp;
    private long selectedFromTimeStamp;
    /**
     * One animator per point of listAnim, in the same order; pause and the step methods scan it
     * for the one running now.
     */
    List<Animator> anims = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied to the base context's resources before setContentView, so the
        // layout is inflated with that configuration.
        Locale locale = new Locale("hi");
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;

        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_full_replay);

        // Registered in this shared list here and removed in onDestroy.
        utils.activity_array.add(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater li = LayoutInflater.from(this);
            View customView = li.inflate(R.layout.top_titlebar_layout, null);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowTitleEnabled(false);
            // The custom title view is placed inside the action bar's Toolbar; zeroing its insets
            // lets the view reach both edges.
            Toolbar parent = (Toolbar) customView.getParent();
            parent.setContentInsetsAbsolute(0, 0);
            lay_back = customView.findViewById(R.id.lay_back);
            text_title = customView.findViewById(R.id.text_title);
            text_title.setText("Replay Report");

            lay_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        // Shown for the length of the request and dismissed in onPostExecute; the user cannot
        // cancel it.
        progressDialog = new ProgressDialog(this, R.style.LoadingDialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // The starting intent must carry an extras bundle; a missing key reads as 0.
        selectedToTimeStamp = getIntent().getExtras().getLong("selectedToTimeStamp");
        selectedFromTimeStamp = getIntent().getExtras().getLong("selectedFromTimeStamp");

        // Paired with unregisterReceiver in onDestroy; on this action the receiver reloads
        // truckModel.
        IntentFilter intentFilter = new IntentFilter("io.inditrack.activities.FullReplayMapActivity");
        registerReceiver(broadcast, intentFilter);

        mySQLiteHelper = new MySQLiteHelper(this);

        preferences = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

        // The table must hold at least one row; the last row is the vehicle whose route is
        // requested.
        truckModel = mySQLiteHelper.getDatabaseDataForOne().get(mySQLiteHelper.getDatabaseDataForOne().size() - 1);

        image_previous = findViewById(R.id.image_previous);
        image_play = findViewById(R.id.image_play);
        image_next = findViewById(R.id.image_next);
        image_pause = findViewById(R.id.image_pause);
        image_stop = findViewById(R.id.image_stop);
        text_no_data = findViewById(R.id.text_no_data);
        lay_map = findViewById(R.id.lay_map);


        initMap();

        // Without a network no request is sent and the list stays empty, so the map only ever
        // shows its base layer.
        if (utils.isNetworkAvailable(FullReplayMapActivity.this)) {
            new getData().execute();
        } else {
            utils.errordlg_network(FullReplayMapActivity.this);
        }


    }

    /**
     * Runs on the background thread of getData. Sends the session token, the vehicle IMEI and the
     * time range as a JSON body to the configured server address plus the replay path and returns
     * the reply text. Any JSON, URL or IO error returns null, which onPostExecute reports as a
     * failed call.
     */
    public String postData() {

        PostData mPostData = new PostData();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", preferences.getString(Constant.token, ""));
            jsonObject.put("imei", truckModel.getImei());
            jsonObject.put("from", selectedFromTimeStamp);
            jsonObject.put("to", selectedToTimeStamp);
            jsonObject.put("use_fix_gps", "true");

            String url = preferences.getString(Constant.setting_sever_url, "") + Constant.replay_report;

            return mPostData.JSON_POST(new URL(url), jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * If the fragment lookup returns null the exception is only logged, onMapReady never runs and
     * no route is drawn.
     */
    private void initMap() {
        try {
            fm = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
            fm.getMapAsync(FullReplayMapActivity.this);
        } catch (NullPointerException e) {
            Log.d(LOG_NAME, e.getMessage());
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        utils.activity_array.remove(this);
        // Balances the registerReceiver in onCreate.
        unregisterReceiver(broadcast);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        myMap = googleMap;

        // A stored value of "satellite" selects satellite imagery; any other value, including
        // none, gives the normal map.
        if (preferences.getString(Constant.setting_map_type, "").equals("satellite")) {
            myMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else {
            myMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        // Users can pan and zoom by gesture but not rotate, and the zoom buttons are hidden.
        myMap.getUiSettings().setZoomControlsEnabled(false);
        myMap.getUiSettings().setScrollGesturesEnabled(true);
        myMap.getUiSettings().setZoomGesturesEnabled(true);
        myMap.getUiSettings().setRotateGesturesEnabled(false);

        if (myMap == null) {
            Toast.makeText(FullReplayMapActivity.this, "Sorry! unable to  maps",
                    Toast.LENGTH_SHORT).show();
        }
        // A route that arrived before the map was ready is drawn now.
        if (listLatLngPacket.size() > 0)
            showData();
    }

    /**
     * Clears earlier drawings before it draws again. A single point gets a close zoom and a marker
     * only, with no route, flags or playback buttons. Two or more points get a camera fitted to
     * their bounding box, followed by addLine.
     */
    private void showData() {

        try {
            if (myMap != null) {
                myMap.clear();
                if (listLatLngPacket.size() == 1) { //single location in list
                    LatLng point = new LatLng(Double.valueOf(listLatLngPacket.get(0).getLat()), Double.valueOf(listLatLngPacket.get(0).getLng()));
                    myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 17));

                    MarkerOptions options = new MarkerOptions()
                            .position(point)
                            .draggable(true);
                    marker = myMap.addMarker(options);

                    updateInfoWindow(listLatLngPacket.get(0));

                    updateMarkerColor(listLatLngPacket.get(0));

                } else {

                    // Scans every point once for its lowest and highest latitude and longitude;
                    // the box is defined by two corners, the south-west at (min_lat, min_lon) and
                    // the north-east at (max_lat, max_lon).
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    min_lat = Double.valueOf(listLatLngPacket.get(0).getLat());
                    min_lon = Double.valueOf(listLatLngPacket.get(0).getLng());
                    max_lat = Double.valueOf(listLatLngPacket.get(0).getLat());
                    max_lon = Double.valueOf(listLatLngPacket.get(0).getLng());

                    for (int i = 1; i < listLatLngPacket.size(); i++) {

                        if (min_lon > Double.valueOf(listLatLngPacket.get(i).getLng())) {
                            min_lon = Double.valueOf(listLatLngPacket.get(i).getLng());
                        }
                        if (min_lat > Double.valueOf(listLatLngPacket.get(i).getLat())) {
                            min_lat = Double.valueOf(listLatLngPacket.get(i).getLat());
                        }
                        if (max_lon < Double.valueOf(listLatLngPacket.get(i).getLng())) {
                            max_lon = Double.valueOf(listLatLngPacket.get(i).getLng());
                        }
                        if (max_lat < Double.valueOf(listLatLngPacket.get(i).getLat())) {
                            max_lat = Double.valueOf(listLatLngPacket.get(i).getLat());
                        }

                    }

                    builder.include(new LatLng(min_lat, min_lon));
                    builder.include(new LatLng(max_lat, max_lon));

                    LatLngBounds bounds = builder.build();

                    int width = getResources().getDisplayMetrics().widthPixels;
                    int height = getResources().getDisplayMetrics().heightPixels;
                    // Padding is 30% of the screen width and applies to every side; on a
                    // 1080-pixel-wide screen that is 324 pixels.
                    int padding = (int) (width * 0.30);
                    // Passing the size explicitly makes this update valid even before the map has
                    // finished its layout pass.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                    myMap.animateCamera(cu);

                    addLine();

                }

                // Returning false lets the map's default handling run too, so the camera moves to
                // the tapped marker.
                myMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {

                        marker.showInfoWindow();
                        return false;
                    }
                });
            }
        } catch (Exception ex) {
            // Any failure, such as a coordinate string that cannot be parsed, is logged and the
            // rest of the drawing is skipped.
            Log.d(LOG_NAME, ex.getMessage());
        }
    }

    /**
     * Needs at least two points, which showData guarantees. For n points it draws n−1 separate
     * segments, each from point i to point i+1. With n = 3: at i = 0 it puts the start flag on
     * point 0 and draws 0→1; at i = 1 it puts the end flag on point 2 and draws 1→2; at i = 2 it
     * resets the replay and wires the buttons.
     */
    private void addLine() {

        for (int i = 0; i < listLatLngPacket.size(); i++) {


            if (i == listLatLngPacket.size() - 1) {
                initAnimation();

                // The buttons are wired only at the last index, after initAnimation has made sure
                // the marker exists.
                image_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Replay continues from startPosition, where a pause or step left it; at 0
                        // that is the full list, even after a step had queued a shorter one.
                        if (startPosition >= 0 && startPosition < listLatLngPacket.size()) {
                            listAnim = listLatLngPacket.subList(startPosition, listLatLngPacket.size());
                        }
                        LatLngInterpolator latLngInterpolator = new LatLngInterpolator.Spherical();
                        play(marker, latLngInterpolator);
                    }
                });

                image_pause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pause();
                    }
                });

                image_stop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        stop();
                    }
                });
                image_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        next();
                    }
                });
                image_previous.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        previous();
                    }
                });

            } else {

                if (i == 0) {
                    createMarker(Double.valueOf(listLatLngPacket.get(i).getLat()), Double.valueOf(listLatLngPacket.get(i).getLng()), "Start", "beginning of trip", R.drawable.flag_green);
                }
                // At the second-to-last index the end flag goes on the next point, which is the
                // last point of the route.
                if (i == listLatLngPacket.size() - 2) {
                    createMarker(Double.valueOf(listLatLngPacket.get(i + 1).getLat()), Double.valueOf(listLatLngPacket.get(i + 1).getLng()), "End", "end of trip", R.drawable.flag_red);
                }


                LatLng src = new LatLng(Double.valueOf(listLatLngPacket.get(i).getLat()), Double.valueOf(listLatLngPacket.get(i).getLng()));
                LatLng dest = new LatLng(Double.valueOf(listLatLngPacket.get(i + 1).getLat()), Double.valueOf(listLatLngPacket.get(i + 1).getLng()));

                PolylineOptions options = new PolylineOptions().add(src, dest)
                        .width(5)
                        .color(getResources().getColor(R.color.app_red));

                myMap.addPolyline(options);

            }

        }
    }

    /**
     * Anchoring at the icon's center puts the middle of the flag on the coordinate; the bitmap is
     * scaled to a square of the _19sdp dimension.
     */
    protected Marker createMarker(double latitude, double longitude, String title, String snippet, int iconResID) {
        return myMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .anchor(0.5f, 0.5f)
                .title(title)
                .snippet(snippet)
                .icon(BitmapDescriptorFactory.fromBitmap(utils.getResizedBitmap(BitmapFactory.decodeResource(getResources(), iconResID), (int) getResources().getDimension(R.dimen._19sdp), (int) getResources().getDimension(R.dimen._19sdp)))));
    }

    /**
     * The adapter is built around one packet, so changing the content means replacing it. Hiding
     * and reshowing a visible window makes it redraw. A hidden window gets the new adapter for when
     * it is next shown.
     */
    private void updateInfoWindow(LatLngPacket current) {
        if (infoWindowAdapter != null && marker != null && marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
            infoWindowAdapter = new CustomInfoWindowAdapter(FullReplayMapActivity.this, current);
            myMap.setInfoWindowAdapter(infoWindowAdapter);
            marker.showInfoWindow();
        } else {
            infoWindowAdapter = new CustomInfoWindowAdapter(FullReplayMapActivity.this, current);
            myMap.setInfoWindowAdapter(infoWindowAdapter);
        }
    }

    /**
     * Does nothing before the marker exists; otherwise it swaps in the icon for the packet's
     * state, scaled to _28sdp.
     */
    private void updateMarkerColor(LatLngPacket packet) {
        if (marker != null) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(utils.getResizedBitmap(BitmapFactory.decodeResource(getResources(), getMarker(packet.getState())), (int) getResources().getDimension(R.dimen._28sdp), (int) getResources().getDimension(R.dimen._28sdp))));
        }
    }

    /**
     * The match ignores case: "Idle" gives the yellow marker. Any state other than the four named
     * gives the black one.
     */
    private int getMarker(String state) {
        return state.equalsIgnoreCase("moving") ? R.drawable.green_marker : state.equalsIgnoreCase("overspeed") ? R.drawable.blue_marker : state.equalsIgnoreCase("idle") ? R.drawable.yellow_marker : state.equalsIgnoreCase("stopped") ? R.drawable.red_marker : R.drawable.black_marker;
    }

    /**
     * Recenters only when the point lies on or past an edge of the visible region. Points inside
     * the view leave the camera alone.
     */
    private void changeCamera(LatLngPacket latLngPacket) {
        VisibleRegion visibleRegion = myMap.getProjection().getVisibleRegion();

        // The south-west corner supplies the left and bottom edges and the north-east corner the
        // right and top edges.
        double left = visibleRegion.latLngBounds.southwest.longitude;
        double top = visibleRegion.latLngBounds.northeast.latitude;
        double right = visibleRegion.latLngBounds.northeast.longitude;
        double bottom = visibleRegion.latLngBounds.southwest.latitude;

        LatLng latLng = new LatLng(Double.valueOf(latLngPacket.getLat()), Double.valueOf(latLngPacket.getLng()));

        // With latitudes 10.0 to 11.0 on screen, a point at 11.0 recenters the camera and a point
        // at 10.5 does not.
        if (top <= latLng.latitude || bottom >= latLng.latitude || left >= latLng.longitude || right <= latLng.longitude) {
            myMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    /**
     * Resets the replay to the start of the route. It runs at the end of addLine, from stop, and
     * from the set's end callback when a replay finishes on its own. Listeners are detached first
     * so that no animator from an earlier run calls back into the new state.
     */
    private void initAnimation() {
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
        }
        if (anims != null) {
            for (int i = 0; i < anims.size(); i++) {
                anims.get(i).removeAllListeners();
            }
        }

        startPosition = 0;
        // listAnim becomes the same list object as the route, not a copy, so play walks every
        // point.
        listAnim = listLatLngPacket;
        LatLng latLng = new LatLng(Double.valueOf(listLatLngPacket.get(0).getLat()), Double.valueOf(listLatLngPacket.get(0).getLng()));

        // The marker is moved rather than added again if it already exists.
        if (marker != null) {
            marker.setPosition(latLng);
        } else {
            MarkerOptions options = new MarkerOptions()
                    .position(latLng)
                    .draggable(true);
            marker = myMap.addMarker(options);
        }

        updateInfoWindow(listLatLngPacket.get(0));

        updateMarkerColor(listLatLngPacket.get(0));
        if (!isFirst)
            changeCamera(listLatLngPacket.get(0));
        isFirst = false;

        image_play.setVisibility(View.VISIBLE);
        image_pause.setVisibility(View.GONE);
    }

    /**
     * Builds one animator per point of listAnim. Each animator moves the marker's position
     * property from wherever the marker is when that animator starts to its point, along the
     * spherical interpolator's path. The animators run strictly one after another. The first one
     * targets the point the marker already sits on, so it holds still for one step.
     */
    private void play(final Marker marker, final LatLngInterpolator latLngInterpolator) {
        isPlay = true;

        image_play.setVisibility(View.GONE);
        image_pause.setVisibility(View.VISIBLE);

        final TypeEvaluator<LatLng> typeEvaluator = new TypeEvaluator<LatLng>() {
            @Override
            public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
                return latLngInterpolator.interpolate(fraction, startValue, endValue);
            }
        };

        animatorSet = new AnimatorSet();

        anims = new ArrayList<>();

        Animator lastAnim = null;
        for (int i = 0; i < listAnim.size(); i++) {
            LatLng latLng = new LatLng(Double.valueOf(listAnim.get(i).getLat()), Double.valueOf(listAnim.get(i).getLng()));
            // With only an end value given, the animator reads its start value from the marker
            // when it starts, so each hop begins where the last one stopped.
            Animator anim = ObjectAnimator.ofObject(marker, Property.of(Marker.class, LatLng.class, "position"), typeEvaluator, latLng);
            if (lastAnim != null)
                animatorSet.play(anim).after(lastAnim);
            else
                animatorSet.play(anim);
            lastAnim = anim;

            // finalI ties each listener to its own point. At start the info window and color
            // switch to the point being approached, and at end they switch again.
            final int finalI = i;
            anims.add(anim);
            anims.get(i).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    updateInfoWindow(listAnim.get(finalI));
                    updateMarkerColor(listAnim.get(finalI));
                    if (!isFirst)
                        changeCamera(listAnim.get(finalI));
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    updateInfoWindow(listAnim.get(finalI));
                    updateMarkerColor(listAnim.get(finalI));
                    if (!isFirst)
                        changeCamera(listAnim.get(finalI));
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }

        // The duration set on the set applies to each child, so every hop takes 400 ms; a 50-point
        // route plays in about 20 seconds.
        animatorSet.setDuration(400);
        animatorSet.start();

        // Attached after start(); its start callback is empty, and the end callback only matters
        // later.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // pause, stop and the step methods clear isPlay or remove this listener before
                // they cancel, so only a replay that runs to its end resets itself here.
                if (isPlay) {
                    isPlay = false;
                    initAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Listeners are removed before cancel, so cancelling does not re-run the per-point updates or
     * the reset in the end callback.
     */
    private void pause() {
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
        }
        if (anims != null) {
            for (int i = 0; i < anims.size(); i++) {
                anims.get(i).removeAllListeners();
            }
        }
        isPlay = false;

        image_play.setVisibility(View.VISIBLE);
        image_pause.setVisibility(View.GONE);

        // The first animator that reports started is taken as the current hop, and its slice index
        // is turned into a route index. With startPosition 3 and anims[2] running, startPosition
        // becomes 5. If none has started, startPosition stays as it is.
        for (int i = 0; i < anims.size(); i++) {
            if (anims.get(i).isStarted()) {
                startPosition += i;
                break;
            }
        }
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        // Snaps the marker to the point it was heading for, because the cancel leaves it partway
        // between two points.
        LatLng latLng = new LatLng(Double.valueOf(listLatLngPacket.get(startPosition).getLat()), Double.valueOf(listLatLngPacket.get(startPosition).getLng()));
        marker.setPosition(latLng);

    }

    private void stop() {
        // isPlay is cleared before cancel, so the end callback that cancel triggers does not reset
        // the replay; initAnimation then resets it once.
        isPlay = false;
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        initAnimation();
    }

    /**
     * While playing it finds the absolute index of the hop in progress, cancels the run and
     * restarts it from the following point. With startPosition 0 and anims[4] running, the marker
     * jumps to point 5 and plays from there. While paused it moves one point forward and refreshes
     * the info window, color and camera. At the last point neither branch does anything.
     */
    private void next() {
        if (isPlay) {
            int current = startPosition;
            for (int i = 0; i < anims.size(); i++) {
                if (anims.get(i).isStarted()) {
                    current += i;
                    break;
                }
            }

            if (current + 1 < listLatLngPacket.size()) {
                if (animatorSet != null) {
                    animatorSet.removeAllListeners();
                    animatorSet.cancel();
                }
                startPosition = current + 1;
                LatLng latLng = new LatLng(Double.valueOf(listLatLngPacket.get(startPosition).getLat()), Double.valueOf(listLatLngPacket.get(startPosition).getLng()));
                marker.setPosition(latLng);

                listAnim = listLatLngPacket.subList(startPosition, listLatLngPacket.size());
                LatLngInterpolator latLngInterpolator = new LatLngInterpolator.Spherical();
                play(marker, latLngInterpolator);
            }

        } else {
            if (startPosition + 1 < listLatLngPacket.size()) {
                startPosition += 1;
                LatLng latLng = new LatLng(Double.valueOf(listLatLngPacket.get(startPosition).getLat()), Double.valueOf(listLatLngPacket.get(startPosition).getLng()));
                marker.setPosition(latLng);

                updateInfoWindow(listLatLngPacket.get(startPosition));
                updateMarkerColor(listLatLngPacket.get(startPosition));
                if (!isFirst)
                    changeCamera(listLatLngPacket.get(startPosition));
            }
        }
    }

    /**
     * The playing branch first turns startPosition into the index of the hop in progress, then
     * restarts one point earlier. With startPosition 2 and anims[1] running, startPosition becomes
     * 3 and then 2, so the marker goes back to the point it just left. At index 0 the updated
     * startPosition is kept but playback goes on.
     */
    private void previous() {
        if (isPlay) {
            for (int i = 0; i < anims.size(); i++) {
                if (anims.get(i).isStarted()) {
                    startPosition += i;
                    break;
                }
            }

            if (startPosition - 1 >= 0) {
                if (animatorSet != null) {
                    animatorSet.removeAllListeners();
                    animatorSet.cancel();
                }
                startPosition -= 1;
                LatLng latLng = new LatLng(Double.valueOf(listLatLngPacket.get(startPosition).getLat()), Double.valueOf(listLatLngPacket.get(startPosition).getLng()));
                marker.setPosition(latLng);

                listAnim = listLatLngPacket.subList(startPosition, listLatLngPacket.size());
                LatLngInterpolator latLngInterpolator = new LatLngInterpolator.Spherical();
                play(marker, latLngInterpolator);
            }
        } else {
            if (startPosition - 1 >= 0) {
                startPosition -= 1;
                LatLng latLng = new LatLng(Double.valueOf(listLatLngPacket.get(startPosition).getLat()), Double.valueOf(listLatLngPacket.get(startPosition).getLng()));
                marker.setPosition(latLng);

                updateInfoWindow(listLatLngPacket.get(startPosition));
                updateMarkerColor(listLatLngPacket.get(startPosition));
                if (!isFirst)
                    changeCamera(listLatLngPacket.get(startPosition));
            }
        }

    }

    /**
     * On its action it rereads the last vehicle row, so packets parsed after that take its name
     * and time.
     */
    class Broadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("io.inditrack.activities.FullReplayMapActivity")) {
                truckModel = mySQLiteHelper.getDatabaseDataForOne().get(mySQLiteHelper.getDatabaseDataForOne().size() - 1);
            }
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around postData, which runs in the
     * background.
     */
    private class getData extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return postData();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(progressDialog);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            utils.hideProgressDialog(progressDialog);

            // request failed without a response body
            if (s == null) {
                Toast.makeText(FullReplayMapActivity.this, getResources().getString(R.string.failed_call_api), Toast.LENGTH_LONG).show();
                return;
            }

            // Declared outside the try so the catch can tell a malformed body after status 200,
            // shown as no data, from one that could not be read at all, shown as a failed call.
            int status_code = 0;
            try {
                JSONObject jsonObject = new JSONObject(s);
                status_code = jsonObject.getInt("status_code");
                if (status_code == 200) {
                    text_no_data.setVisibility(View.GONE);
                    lay_map.setVisibility(View.VISIBLE);
                    // Cleared first so the list holds only this reply's records.
                    listLatLngPacket.clear();
                    JSONArray jsonArray = jsonObject.getJSONArray("records");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each record must carry a "packet" object; the name and time come from
                        // the stored vehicle row, not from the packet.
                        JSONObject packet = jsonArray.getJSONObject(i).getJSONObject("packet");
                        LatLngPacket latLngPacket = new LatLngPacket(packet);
                        latLngPacket.setName(truckModel.getName());
                        latLngPacket.setTime(truckModel.getTime());
                        listLatLngPacket.add(latLngPacket);
                    }

                    // A 200 reply with no records shows the no-data view instead of the map.
                    if (listLatLngPacket.size() == 0) {
                        text_no_data.setVisibility(View.VISIBLE);
                        lay_map.setVisibility(View.GONE);
                    } else {
                        // If the map is not ready yet this draws nothing, and onMapReady draws the
                        // route when the map arrives.
                        showData();
                    }
                } else if (status_code == 404) {
                    // Status 404 is treated as an empty result, not as an error.
                    text_no_data.setVisibility(View.VISIBLE);
                    lay_map.setVisibility(View.GONE);
                } else {
                    Toast.makeText(FullReplayMapActivity.this, getResources().getString(R.string.failed_call_api), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (status_code == 200) {
                    text_no_data.setVisibility(View.VISIBLE);
                    lay_map.setVisibility(View.GONE);
                } else {
                    Toast.makeText(FullReplayMapActivity.this, getResources().getString(R.string.failed_call_api), Toast.LENGTH_LONG).show();
                }
            }

        }

    }

}
