/*
 * Drives DeviceMapActivity for one opened vehicle against the in-process server. open logs in,
 * stores the server's list, marks one IMEI as opened and starts the screen. New packets then
 * arrive through feed or through the service's own poll, and the tests check the marker, route,
 * camera, icons, mileage text, info window and map-type switches. map, icon and text are static so
 * ReplayTest and ShowAllMapTest can reuse them. The db field is set by open and read by feed, so
 * feed only works after open.
 */
package io.valvaria;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.*;

import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.*;

import org.json.*;
import org.junit.Test;
import org.robolectric.*;

import java.time.Duration;
import java.util.Arrays;

import io.valvaria.activities.*;
import io.valvaria.db.MySQLiteHelper;
import io.valvaria.services.GetMainListService;
import io.valvaria.utility.Constant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DeviceMapTest extends AppTest {
    /**
     * IMEIs the tests expect in the server's data file; ReplayTest and ShowAllMapTest reuse them.
     */
    static final String TRUCK = "350000000000011", BUS = "350000000000033";
    MySQLiteHelper db;

    /**
     * Each call logs in again and replaces db, so after a second open in one test, feed writes to
     * the new helper.
     */
    DeviceMapActivity open(String imei) throws Exception {
        db = openVehicle(imei);
        return Robolectric.setupActivity(DeviceMapActivity.class);
    }

    /** Reports a packet, then stores and announces it as GetMainListService's map poll does. */
    void feed(String imei, double lat, int speed, long time) throws Exception {
        report(imei, lat, speed, time);
        JSONArray data = vehicles();
        // Only the row whose imei matches is appended to the opened vehicle's store; an unknown
        // imei appends nothing, but the broadcast below still goes out.
        for (int i = 0; i < data.length(); i++)
            if (data.getJSONObject(i).getString("imei").equals(imei))
                db.insertDataForOne(imei, data.getJSONObject(i).toString());
        // The broadcast is delivered through the main looper, so the idle after it is needed
        // before the screen can be checked.
        app.sendBroadcast(new Intent("io.inditrack.activities.DeviceMapActivity"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static GoogleMap map(FragmentActivity a) {
        // getMapAsync hands the map to a callback, so a one-element array carries it out of the
        // lambda; idling lets the callback run, and null comes back if it has not.
        GoogleMap[] m = {null};
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(g -> m[0] = g);
        shadowOf(Looper.getMainLooper()).idle();
        return m[0];
    }

    /** Whether the marker shows drawable res, scaled as the screens scale it. */
    static boolean icon(Marker m, int res) {
        Bitmap b = m.getIcon().getBitmap();
        // Both bitmaps are compared at the marker's size without filtering, so a drawable matches
        // only if scaling it the same way gives identical pixels.
        return b.sameAs(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), res), b.getWidth(), b.getHeight(), false));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Joins today's and net mileage with a space, e.g. "4.99 153.89" for the truck, or "- -" when
     * neither is known.
     */
    static String km(Activity a) {
        return text(a.getWindow().getDecorView(), R.id.today_Km) + " " + text(a.getWindow().getDecorView(), R.id.net_Km);
    }

    @Test
    public void showsOpenedVehicleAndFollowsItsPolledPackets() throws Exception {
        // The test expects the marker at start with rotation 200, the camera at zoom 17 and the
        // vehicle's name in the title bar.
        DeviceMapActivity a = open(TRUCK);
        GoogleMap map = map(a);
        Marker m = map.getMarkers().get(0);
        LatLng start = new LatLng(38.7253, -9.15), next = new LatLng(38.73, -9.14);
        assertEquals(start, m.getPosition());
        assertEquals(200, m.getRotation(), 0);
        assertEquals(17, map.getCameraPosition().zoom, 0);
        assertEquals("Truck 11", text(a.getSupportActionBar().getCustomView(), R.id.text_title));

        // Zooming out to 12 first lets the end of the test show that the poll pans to the new
        // point but keeps the user's zoom.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 12));
        report(TRUCK, 38.73, 30, 1798043400);
        // The real service runs here instead of feed, so this path tests the service's own map
        // poll: 10 seconds of looper time fire its timers, and waitFor lets the request finish.
        Robolectric.buildService(GetMainListService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> next.equals(m.getPosition()));
        // The marker is moved rather than added again, and the route grows from start to next.
        assertEquals(1, map.getMarkers().size());
        assertEquals(Arrays.asList(start, next), map.getPolylines().get(0).getPoints());
        assertEquals(next, map.getCameraPosition().target);
        assertEquals(12, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void iconFollowsStateAndTypeAndKmFollowMileage() throws Exception {
        DeviceMapActivity a = open(BUS);
        Marker m = map(a).getMarkers().get(0);
        // The bus starts with the stopped icon and no mileage, shown as dashes; a 90 km/h packet
        // brings the overspeed icon and fills in the net mileage only.
        assertTrue(icon(m, R.drawable.ic_bus_stopped));
        assertEquals("- -", km(a));
        feed(BUS, 38.7079, 90, 1798031000);
        assertTrue(icon(m, R.drawable.ic_bus_overspeed));
        assertEquals("- 5.9", km(a));

        // The truck gets the green truck icon, so the icon depends on vehicle type as well as
        // state.
        a = open(TRUCK);
        assertTrue(icon(map(a).getMarkers().get(0), R.drawable.green_marker_truck));
        assertEquals("4.99 153.89", km(a));
    }

    @Test
    public void switchesFollowAndSaveSettingsAndHistoryOpensReplay() throws Exception {
        // Saved settings are applied on open: both switches come up checked, and the map shows
        // satellite with traffic.
        preferences.edit().putString(Constant.setting_map_type, "satellite").putString(Constant.setting_map_traffic, "traffic").commit();
        DeviceMapActivity a = open(TRUCK);
        GoogleMap map = map(a);
        Switch satellite = a.findViewById(R.id.satelliter), traffic = a.findViewById(R.id.trafficate);
        assertTrue(satellite.isChecked() && traffic.isChecked());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertTrue(map.isTrafficEnabled());
        // Unchecking the switches changes the map at once and saves "normal" and "notraffic" to
        // preferences.
        satellite.setChecked(false);
        traffic.setChecked(false);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertEquals("normal notraffic", preferences.getString(Constant.setting_map_type, "") + " " + preferences.getString(Constant.setting_map_traffic, ""));
        traffic.setChecked(true);
        assertTrue(map.isTrafficEnabled());
        assertEquals("traffic", preferences.getString(Constant.setting_map_traffic, ""));

        a.findViewById(R.id.check_History).performClick();
        assertEquals(ReplayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void infoWindowShowsVehicleAndIsRebuiltWhileOpen() throws Exception {
        GoogleMap map = map(open(TRUCK));
        Marker m = map.getMarkers().get(0);
        // Clicking the marker opens its info window, whose texts are expected to come from the
        // latest stored packet.
        map.clickMarker(m);
        View w = m.getInfoWindowView();
        assertEquals("Truck 11", text(w, R.id.text_title));
        assertEquals("moving since 00:10:00 secs", text(w, R.id.text_state));
        assertEquals("Net: 153.89   Today: 4.99", text(w, R.id.text_net));
        assertEquals("62", text(w, R.id.text_fuel));

        // A zero-speed packet while the window is open is expected to rebuild it and reset the
        // state duration to zero.
        feed(TRUCK, 38.73, 0, 1798043400);
        w = m.getInfoWindowView();
        assertEquals("0km/h", text(w, R.id.text_speed));
        assertEquals("stopped since 00:00:00 secs", text(w, R.id.text_state));

        // A packet polled while the window is closed shows once it is opened again.
        m.hideInfoWindow();
        feed(TRUCK, 38.74, 25, 1798043500);
        map.clickMarker(m);
        assertEquals("25km/h", text(m.getInfoWindowView(), R.id.text_speed));
    }
}
