/*
 * Fills the Google Maps info window for a marker from one of two sources: a Truck summary or a
 * single LatLngPacket. Each constructor sets only its own source, and getInfoContents checks truck
 * first, then latLngPacket. If neither is set, the inflated layout comes back with its default
 * contents. getInfoWindow returns null, so the map keeps its own window frame and asks
 * getInfoContents for the inner view. A new view is inflated on every call, so nothing carries
 * over between markers.
 */
package io.valvaria.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import io.valvaria.R;
import io.valvaria.model.LatLngPacket;
import io.valvaria.model.Truck;
import io.valvaria.utility.utils;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    /**
     * Tag for the debug logs written when a time or number string fails to parse.
     */
    private  final String LOG_NAME = CustomInfoWindowAdapter.class.getSimpleName();

    private Context context;
    /**
     * Set only by the Truck constructor; when non-null it takes priority in getInfoContents.
     */
    private Truck truck;
    /**
     * Set only by the LatLngPacket constructor; used only when truck is null.
     */
    private LatLngPacket latLngPacket;
    /**
     * Fetched from the context in both constructors, so every getInfoContents call can inflate
     * without looking it up again.
     */
    private LayoutInflater inflater = null;

    public CustomInfoWindowAdapter(Context context, LatLngPacket latLngPacket) {
        this.context = context;
        this.latLngPacket = latLngPacket;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public CustomInfoWindowAdapter(Context context, Truck truck) {
        this.context = context;
        this.truck = truck;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null lets the map draw its default window frame and then call getInfoContents
        // for the content.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Inflated with a null parent because the map renders the returned view itself; the layout
        // is rebuilt on every call.
        View row = inflater.inflate(R.layout.info_window_layout, null);
        TextView text_device_name = row.findViewById(R.id.text_title);
        TextView text_address = row.findViewById(R.id.text_addres);
        TextView text_last_update = row.findViewById(R.id.text_last_update);
        TextView text_temperature = row.findViewById(R.id.text_temperature);
        TextView text_fuel = row.findViewById(R.id.text_fuel);
        ImageView image_ignition = row.findViewById(R.id.image_ignition);
        ImageView image_conditioner = row.findViewById(R.id.image_conditioner);
        ImageView image_door = row.findViewById(R.id.image_door);
        TextView text_state = row.findViewById(R.id.text_state);
        TextView text_speed = row.findViewById(R.id.text_speed);
        TextView text_net = row.findViewById(R.id.text_net);
        LinearLayout lay_net = row.findViewById(R.id.lay_net);
        LinearLayout lay_fuel = row.findViewById(R.id.lay_fuel);
        LinearLayout lay_temperature = row.findViewById(R.id.lay_temperature);
        LinearLayout lay_speed = row.findViewById(R.id.lay_speed);
        LinearLayout lay_state = row.findViewById(R.id.lay_state);
        LinearLayout lay_update = row.findViewById(R.id.lay_update);
        LinearLayout lay_address = row.findViewById(R.id.lay_address);
        LinearLayout lay_name = row.findViewById(R.id.lay_name);
        // The truck branch fills every row. The packet branch below hides the state, net and
        // temperature rows.
        if (truck != null) {
            text_device_name.setText(truck.getName());
            text_address.setText(truck.getAddress());
            // The speed value is joined directly to "km/h" with no space, so a speed of 40 shows
            // as "40km/h".
            text_speed.setText(truck.getSpeed() + "km/h");
            try {
                // getTime must be a numeric string for Long.parseLong. If parsing fails, control
                // jumps to the catch, so the state and net rows in this same try keep their layout
                // defaults.
                String date_time = utils.getDateTime("yyyy/MM/dd/ hh:mm:ss a", Long.parseLong(truck.getTime()));
                text_last_update.setText(date_time);
                if (!TextUtils.isEmpty(truck.getState())) {
                    String time = "";
                    if (truck.getState().equalsIgnoreCase("moving")) {
                        text_state.setTextColor(ContextCompat.getColor(context, R.color.app_green));
                        // Elapsed time is packet_time minus the moving timestamp, passed to
                        // utils.getHMS. For example, packet_time 5000 and moving 3800 pass 1200.
                        // Either value failing Long.valueOf ends the try here.
                        time = " since " + utils.getHMS(Long.valueOf(truck.getPacket_time()) - Long.valueOf(truck.getMoving())) + " secs";
                    } else if (truck.getState().equalsIgnoreCase("overspeed")) {
                        // Overspeed only changes the colour and gets no "since" suffix, because
                        // time stays empty.
                        text_state.setTextColor(ContextCompat.getColor(context, R.color.app_blue));
                    } else if (truck.getState().equalsIgnoreCase("idle")) {
                        text_state.setTextColor(ContextCompat.getColor(context, R.color.app_yellow));
                        time = " since " + utils.getHMS(Long.valueOf(truck.getPacket_time()) - Long.valueOf(truck.getIdle())) + " secs";
                    } else if (truck.getState().equalsIgnoreCase("stopped")) {
                        text_state.setTextColor(ContextCompat.getColor(context, R.color.app_red));
                        time = " since " + utils.getHMS(Long.valueOf(truck.getPacket_time()) - Long.valueOf(truck.getStopped())) + " secs";
                    } else {
                        // Any other state name is shown as given, in the primary colour, with no
                        // duration.
                        text_state.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    }
                    text_state.setText(truck.getState() + time);
                } else {
                    text_state.setText("-");
                    text_state.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                }
                // Mileage is a string parsed to double. It must exceed Double.MIN_VALUE, the
                // smallest positive double, so zero or a negative value shows "-". The value is
                // divided by 1000, so "125500" gives 125.5 before utils.decimalFormat formats it.
                if (Double.valueOf(truck.getMileage()) > Double.MIN_VALUE) {
                    String net = "Net: " + utils.decimalFormat.format(Double.valueOf(truck.getMileage()) / 1000);
                    if (Double.valueOf(truck.getMileage_yesterday()) > Double.MIN_VALUE) {
                        // Today's distance is total mileage minus yesterday's, and it is appended
                        // only when positive. For example, 125500 - 120000 = 5500, which becomes
                        // 5.5 after dividing by 1000, joined after three spaces.
                        double value = Double.valueOf(truck.getMileage()) - Double.valueOf(truck.getMileage_yesterday());
                        if (value > 0) {
                            String today = "Today: " + utils.decimalFormat.format(value / 1000);
                            net += ("   " + today);
                        }
                    }
                    text_net.setText(net);
                } else {
                    text_net.setText("-");
                }
            } catch (Exception e) {
                Log.d(LOG_NAME, e.getMessage());
            }
            // Temperature and fuel sit outside the try, so they are filled even when the time or
            // mileage parsing above failed.
            if (!TextUtils.isEmpty(truck.getTemperature())) {
                text_temperature.setText(truck.getTemperature());
            } else {
                text_temperature.setText("-");
            }
            if (!TextUtils.isEmpty(truck.getFuel())) {
                text_fuel.setText(truck.getFuel());
            } else {
                text_fuel.setText("-");
            }
            // Each icon is first made visible. Then "true" (any case) tints it green and "false"
            // tints it yellow, while any other text, null or empty, hides it.
            image_ignition.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(truck.getIg())) {
                if (truck.getIg().equalsIgnoreCase("true")) {
                    image_ignition.setColorFilter(ContextCompat.getColor(context, R.color.app_green));
                } else if (truck.getIg().equalsIgnoreCase("false")) {
                    image_ignition.setColorFilter(ContextCompat.getColor(context, R.color.app_yellow));
                } else {
                    image_ignition.setVisibility(View.GONE);
                }
            } else {
                image_ignition.setVisibility(View.GONE);
            }
            // Same true/false/hidden rule as the ignition icon, applied to the AC value.
            image_conditioner.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(truck.getAc())) {
                if (truck.getAc().equalsIgnoreCase("true")) {
                    image_conditioner.setColorFilter(ContextCompat.getColor(context, R.color.app_green));
                } else if (truck.getAc().equalsIgnoreCase("false")) {
                    image_conditioner.setColorFilter(ContextCompat.getColor(context, R.color.app_yellow));
                } else {
                    image_conditioner.setVisibility(View.GONE);
                }
            } else {
                image_conditioner.setVisibility(View.GONE);
            }
            // Same rule again for the door value.
            image_door.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(truck.getDoor())) {
                if (truck.getDoor().equalsIgnoreCase("true")) {
                    image_door.setColorFilter(ContextCompat.getColor(context, R.color.app_green));
                } else if (truck.getDoor().equalsIgnoreCase("false")) {
                    image_door.setColorFilter(ContextCompat.getColor(context, R.color.app_yellow));
                } else {
                    image_door.setVisibility(View.GONE);
                }
            } else {
                image_door.setVisibility(View.GONE);
            }
        } else if (latLngPacket != null) {
            text_device_name.setText(latLngPacket.getName());
            text_address.setText(latLngPacket.getAddress());
            text_speed.setText(latLngPacket.getSpeed() + "km/h");
            try {
                // The time comes from getPacket_time here instead of getTime. On a parse failure,
                // only the last-update text keeps its default.
                String date_time = utils.getDateTime("yyyy/MM/dd/ hh:mm:ss a", Long.parseLong(latLngPacket.getPacket_time()));
                text_last_update.setText(date_time);
            } catch (Exception e) {
                Log.d(LOG_NAME, e.getMessage());
            }
            // This branch has no values for these rows, so they are hidden rather than filled with
            // placeholders.
            lay_state.setVisibility(View.GONE);
            lay_net.setVisibility(View.GONE);
            lay_temperature.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(latLngPacket.getFuel())) {
                text_fuel.setText(latLngPacket.getFuel());
            } else {
                text_fuel.setText("-");
            }
            // Same icon rule as in the truck branch: green for "true", yellow for "false", hidden
            // otherwise.
            image_ignition.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(latLngPacket.getIg())) {
                if (latLngPacket.getIg().equalsIgnoreCase("true")) {
                    image_ignition.setColorFilter(ContextCompat.getColor(context, R.color.app_green));
                } else if (latLngPacket.getIg().equalsIgnoreCase("false")) {
                    image_ignition.setColorFilter(ContextCompat.getColor(context, R.color.app_yellow));
                } else {
                    image_ignition.setVisibility(View.GONE);
                }
            } else {
                image_ignition.setVisibility(View.GONE);
            }
            image_conditioner.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(latLngPacket.getAc())) {
                if (latLngPacket.getAc().equalsIgnoreCase("true")) {
                    image_conditioner.setColorFilter(ContextCompat.getColor(context, R.color.app_green));
                } else if (latLngPacket.getAc().equalsIgnoreCase("false")) {
                    image_conditioner.setColorFilter(ContextCompat.getColor(context, R.color.app_yellow));
                } else {
                    image_conditioner.setVisibility(View.GONE);
                }
            } else {
                image_conditioner.setVisibility(View.GONE);
            }
            image_door.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(latLngPacket.getDoor())) {
                if (latLngPacket.getDoor().equalsIgnoreCase("true")) {
                    image_door.setColorFilter(ContextCompat.getColor(context, R.color.app_green));
                } else if (latLngPacket.getDoor().equalsIgnoreCase("false")) {
                    image_door.setColorFilter(ContextCompat.getColor(context, R.color.app_yellow));
                } else {
                    image_door.setVisibility(View.GONE);
                }
            } else {
                image_door.setVisibility(View.GONE);
            }
        }
        // Returned even when both sources are null, in which case the layout is shown unfilled.
        return row;
    }
}
