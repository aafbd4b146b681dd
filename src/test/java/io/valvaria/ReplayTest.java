/*
 * Tests the history flow. ReplayActivity turns a typed date range into epoch seconds for
 * FullReplayMapActivity, which fetches the opened vehicle's packets in that range, then draws and
 * animates them. replay starts that screen directly with the extras ReplayActivity sets, so
 * openVehicle must run first to mark a vehicle. The animation is stepped by pausing the
 * choreographer and advancing the looper with run.
 */
package io.valvaria;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.time.*;
import java.util.List;

import io.valvaria.activities.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ReplayTest extends AppTest {
    /**
     * For the truck's range used here, P0 is where the moving marker starts, P2 is the End marker
     * and P1 lies between them.
     */
    static final LatLng P0 = new LatLng(38.7169, -9.1399), P1 = new LatLng(38.7223, -9.1393), P2 = new LatLng(38.7253, -9.15);

    /** Opens the opened vehicle's replay of from..to as ReplayActivity does. */
    FullReplayMapActivity replay(long from, long to) {
        Intent intent = new Intent(app, FullReplayMapActivity.class).putExtra("selectedFromTimeStamp", from).putExtra("selectedToTimeStamp", to);
        return Robolectric.buildActivity(FullReplayMapActivity.class, intent).setup().get();
    }

    static boolean shown(FullReplayMapActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void click(FullReplayMapActivity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Lets the animation run for ms, one frame every 20 ms. */
    static void run(int ms) {
        // Idling in 20 ms slices rather than in one jump lets each frame run and post the next
        // one; run(600) gives 30 slices.
        for (int t = 0; t < ms; t += 20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void pickedRangeIsPassedInSecondsAndBadDateIsRefused() {
        ReplayActivity a = Robolectric.setupActivity(ReplayActivity.class);
        EditText from = a.findViewById(R.id.edit_from), to = a.findViewById(R.id.edit_to);
        // Hour 25 makes the date invalid, so a toast is expected and nothing starts.
        from.setText("2026-12-24 25:00");
        a.findViewById(R.id.button_replay).performClick();
        assertEquals(app.getString(R.string.input_date), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        from.setText("2026-12-24 10:00");
        to.setText("2026-12-24 10:20");
        a.findViewById(R.id.button_replay).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(FullReplayMapActivity.class.getName(), intent.getComponent().getClassName());
        long from10 = LocalDateTime.of(2026, 12, 24, 10, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        assertEquals(from10, intent.getLongExtra("selectedFromTimeStamp", 0));
        // The end is moved to the last second of its minute, 20 minutes and 59 seconds after the
        // start; both ends use the device time zone.
        assertEquals(from10 + 20 * 60 + 59, intent.getLongExtra("selectedToTimeStamp", 0));
    }

    @Test
    public void routeIsDrawnAndButtonsMoveTheMarker() throws Exception {
        openVehicle(DeviceMapTest.TRUCK);
        FullReplayMapActivity a = replay(1798041000, 1798043000);
        GoogleMap map = DeviceMapTest.map(a);
        // Two polylines are expected once the route is drawn; markers 0 and 1 are Start and End,
        // and marker 2 is the one that moves.
        waitFor(() -> map.getPolylines().size() == 2);
        List<Marker> markers = map.getMarkers();
        assertEquals("Start End", markers.get(0).getTitle() + " " + markers.get(1).getTitle());
        assertEquals(P2, markers.get(1).getPosition());
        Marker m = markers.get(2);
        assertEquals(P0, m.getPosition());
        assertTrue(DeviceMapTest.icon(m, R.drawable.yellow_marker));

        // Animation frames follow the main looper's clock.
        ShadowChoreographer.setPaused(true);
        click(a, R.id.image_play);
        assertTrue(shown(a, R.id.image_pause) && !shown(a, R.id.image_play));
        // 600 ms of frames is expected to bring the marker from P0 to P1 before the pause.
        run(600);
        click(a, R.id.image_pause);
        assertEquals(P1, m.getPosition());
        assertTrue(shown(a, R.id.image_play));
        click(a, R.id.image_next);
        assertEquals(P2, m.getPosition());
        // Next at the last point leaves the marker at P2.
        click(a, R.id.image_next);
        assertEquals(P2, m.getPosition());
        // Previous steps back one point, and the icon there is green, where the start showed
        // yellow.
        click(a, R.id.image_previous);
        assertEquals(P1, m.getPosition());
        assertTrue(DeviceMapTest.icon(m, R.drawable.green_marker));
        map.clickMarker(m);
        assertEquals("35km/h", DeviceMapTest.text(m.getInfoWindowView(), R.id.text_speed));
        // Stop is expected to rewind the marker to P0.
        click(a, R.id.image_stop);
        assertEquals(P0, m.getPosition());

        // Next on the last leg has nowhere to go, and pause then stops there.
        click(a, R.id.image_play);
        // After 900 ms the marker is only checked to have left P0.
        run(900);
        assertNotEquals(P0, m.getPosition());
        click(a, R.id.image_next);
        click(a, R.id.image_pause);
        assertEquals(P2, m.getPosition());

        // A replay played to its end rewinds to the start.
        click(a, R.id.image_play);
        // 2000 ms covers the whole route, so the marker is back at P0 and play is shown again.
        run(2000);
        assertEquals(P0, m.getPosition());
        assertTrue(shown(a, R.id.image_play));
    }

    @Test
    public void emptyRangeShowsNoDataAndFailedCallIsReported() throws Exception {
        openVehicle(DeviceMapTest.TRUCK);
        // A range with no packets is expected to show the no-data text and hide the map.
        FullReplayMapActivity a = replay(1000000000, 1000003600);
        waitFor(() -> shown(a, R.id.text_no_data));
        assertFalse(shown(a, R.id.lay_map));

        // With the server stopped the request fails, and the failed-call toast is expected.
        server.stop();
        replay(1798041000, 1798043000);
        waitFor(() -> app.getString(R.string.failed_call_api).equals(ShadowToast.getTextOfLatestToast()));
    }
}
