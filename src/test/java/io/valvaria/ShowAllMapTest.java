/*
 * Tests ShowAllMapActivity, the map of all listed vehicles, opened from MainActivity's title bar.
 * open starts the real GetMainListService, waits until the store holds the expected number of
 * vehicles, clicks the map button and sets up the screen from the intent that click started. poll
 * reports a packet and lets the service's timers refresh the map. Markers are looked up by tag,
 * which the tests expect to be the vehicle name. Helpers and IMEIs come from DeviceMapTest by
 * static import.
 */
package io.valvaria;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.*;

import org.json.*;
import org.junit.Test;
import org.robolectric.Robolectric;

import io.valvaria.activities.*;
import io.valvaria.db.MySQLiteHelper;
import io.valvaria.services.GetMainListService;

import static io.valvaria.DeviceMapTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ShowAllMapTest extends AppTest {

    /** Starts the list poll and opens the all-vehicles map from the list's title bar once it has run. */
    GoogleMap open(int vehicles) throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Robolectric.buildService(GetMainListService.class).create().startCommand(0, 1);
        // Waiting on the stored count means the map opens after the list has been polled: 3 rows
        // for demo, 1 for fleet.
        waitFor(() -> new MySQLiteHelper(app).getDatabaseData().size() == vehicles);
        main.getSupportActionBar().getCustomView().findViewById(R.id.lay_map_all).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return map(Robolectric.buildActivity(ShowAllMapActivity.class, intent).setup().get());
    }

    /** Reports a packet and lets the service's next poll refresh the map. */
    void poll(String imei, double lat, int speed, long time) throws Exception {
        // After the report, this calls the inherited poll with no arguments, which this overload
        // sits beside.
        report(imei, lat, speed, time);
        poll();
    }

    /**
     * Returns null if no marker has that name as its tag.
     */
    static Marker marker(GoogleMap map, String name) {
        for (Marker m : map.getMarkers())
            if (name.equals(m.getTag()))
                return m;
        return null;
    }

    @Test
    public void eachVehicleHasAMarkerInViewThatPollsMove() throws Exception {
        login();
        GoogleMap map = open(3);
        assertEquals(3, map.getMarkers().size());
        // The first view is expected to fit every marker.
        LatLngBounds view = map.getProjection().getVisibleRegion().latLngBounds;
        for (Marker m : map.getMarkers())
            assertTrue(view.contains(m.getPosition()));
        Marker truck = marker(map, "Truck 11");
        assertEquals(new LatLng(38.7253, -9.15), truck.getPosition());
        assertTrue(icon(truck, R.drawable.green_marker_truck));

        // Later refreshes keep the user's camera.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38, -9), 10));
        // After the user moves the camera, a 95 km/h packet is expected to move the truck and
        // switch it to the blue icon while the camera stays where the user put it.
        poll(TRUCK, 38.73, 95, 1798043400);
        waitFor(() -> new LatLng(38.73, -9.14).equals(truck.getPosition()));
        assertEquals(3, map.getMarkers().size());
        assertTrue(icon(truck, R.drawable.blue_marker_truck));
        assertEquals(new LatLng(38, -9), map.getCameraPosition().target);
    }

    @Test
    public void vehiclesThatLeaveTheListLoseTheirMarkers() throws Exception {
        login();
        GoogleMap map = open(3);
        JSONArray data = vehicles();
        // Each round removes the last vehicle, first index 2 then 1, stores the shorter list and
        // broadcasts, so markers drop from 3 to 2 to 1 and Truck 11 at index 0 stays.
        for (int left = 2; left > 0; left--) {
            data.remove(left);
            new MySQLiteHelper(app).insertData(data);
            app.sendBroadcast(new Intent("io.inditrack.activities.ShowAllMapActivity"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(left, map.getMarkers().size());
        }
        assertNotNull(marker(map, "Truck 11"));
    }

    @Test
    public void clickedMarkerShowsItsVehicleAndPollsRefreshIt() throws Exception {
        login();
        GoogleMap map = open(3);
        Marker car = marker(map, "Car 22");
        // Car 22's window opens showing idle; a 20 km/h packet polled later is expected to refresh
        // the open window and change it to moving.
        map.clickMarker(car);
        View w = car.getInfoWindowView();
        assertEquals("Car 22", text(w, R.id.text_title));
        assertEquals("idle since 00:00:00 secs", text(w, R.id.text_state));
        assertEquals("Net: 80.94   Today: 0.84", text(w, R.id.text_net));

        poll("350000000000022", 38.71, 20, 1798045200);
        waitFor(() -> text(car.getInfoWindowView(), R.id.text_speed).equals("20km/h"));
        assertEquals("moving since 00:00:00 secs", text(car.getInfoWindowView(), R.id.text_state));
    }

    @Test
    public void singleVehicleIsZoomedToAndKeepsItsMarker() throws Exception {
        // The fleet user has one vehicle, so the map is expected to centre on it at zoom 13
        // instead of fitting bounds.
        login("fleet", "fleet456");
        GoogleMap map = open(1);
        Marker m = map.getMarkers().get(0);
        assertEquals(m.getPosition(), map.getCameraPosition().target);
        assertEquals(13, map.getCameraPosition().zoom, 0);

        poll("350000000000044", 38.76, 10, 1798049000);
        waitFor(() -> new LatLng(38.76, -9.14).equals(m.getPosition()));
        assertEquals(1, map.getMarkers().size());
    }
}
