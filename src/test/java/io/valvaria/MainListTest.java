/*
 * Tests the vehicle list fed by GetMainListService. After a login, the service polls the server
 * and MainActivity's list shows what it stored. A reported packet reaches its row, and the row
 * opens DetailActivity, which is expected to open the map and mark the vehicle. The map poll is
 * expected to append only new packets of the opened vehicle. MainListAdapter is also checked
 * directly with reused row views, and an unknown token is expected to store nothing.
 */
package io.valvaria;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import io.valvaria.activities.DetailActivity;
import io.valvaria.activities.DeviceMapActivity;
import io.valvaria.activities.MainActivity;
import io.valvaria.adapter.MainListAdapter;
import io.valvaria.db.MySQLiteHelper;
import io.valvaria.services.GetMainListService;
import io.valvaria.utility.Constant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainListTest extends AppTest {

    /**
     * Passes null as the view to reuse, so a fresh row is built each time and shows the adapter's
     * current data.
     */
    private TextView text(ListView list, int position, int id) {
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void listShowsVehiclesAndReportedPacketsAndOpensOne() throws Exception {
        login();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Robolectric.buildService(GetMainListService.class).create().startCommand(0, 1);
        final ListView list = activity.findViewById(R.id.list_vehicles);
        // The demo user is expected to have three vehicles.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Truck 11", text(list, 0, R.id.text_device_name).getText().toString());

        // Unlike AppTest.report, this report sends no time; 95 km/h is expected to read as "Over
        // speed".
        post("/api/report", new JSONObject().put("imei", "350000000000011").put("lat", 38.73).put("lng", -9.14).put("speed", 95));
        poll();
        waitFor(() -> text(list, 0, R.id.text_speed).getText().toString().equals("Speed: 95km/h"));
        assertEquals("Over speed", text(list, 0, R.id.text_device_status).getText().toString());

        list.getAdapter().getView(0, null, list).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("350000000000011", detail.getStringExtra("imei"));
        // Only create runs; that is expected to be enough for DetailActivity to store the vehicle
        // and start DeviceMapActivity.
        DetailActivity opened = Robolectric.buildActivity(DetailActivity.class, detail).create().get();
        assertEquals(DeviceMapActivity.class.getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Truck 11", new MySQLiteHelper(app).getDatabaseDataForOne().get(0).getName());
    }

    @Test
    public void reusedRowShowsTheStateOfItsNewVehicle() throws Exception {
        login();
        JSONArray data = vehicles();
        // Row 0 gets a state and row 1 loses its own, so the checks on row 2 show that a reused
        // view is reset rather than keeping the earlier row's status or background.
        data.getJSONObject(0).put("state", "parked");
        data.getJSONObject(1).remove("state");
        new MySQLiteHelper(app).insertData(data);
        MainListAdapter adapter = new MainListAdapter(app);
        View row = adapter.getView(0, null, null);
        assertEquals(View.GONE, row.findViewById(R.id.text_device_status).getVisibility());
        adapter.getView(2, row, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.text_device_status).getVisibility());
        row = adapter.getView(1, null, null);
        assertNotNull(row.findViewById(R.id.lay_truck).getBackground());
        adapter.getView(2, row, null);
        assertNull(row.findViewById(R.id.lay_truck).getBackground());
    }

    @Test
    public void mapPollAppendsOnlyNewPacketsOfTheOpenedVehicle() throws Exception {
        MySQLiteHelper db = openVehicle("350000000000022");
        Robolectric.buildService(GetMainListService.class).create().startCommand(0, 1);
        poll();
        // A condition that is always true just idles the main looper once, so a finished request
        // is handled before counting.
        waitFor(() -> true);
        // A poll with no new packet still leaves one stored packet, so a repeated packet is not
        // appended again.
        assertEquals(1, db.getDatabaseDataForOne().size());

        post("/api/report", new JSONObject().put("imei", "350000000000022").put("lat", 38.70).put("lng", -9.10).put("speed", 20));
        poll();
        waitFor(() -> db.getDatabaseDataForOne().size() == 2);
        assertEquals("20", db.getDatabaseDataForOne().get(1).getSpeed());
    }

    @Test
    public void refusedTokenStoresNothing() throws Exception {
        // The token is set without logging in, so the server refuses the poll.
        preferences.edit().putString(Constant.token, "unknown").commit();
        Robolectric.buildService(GetMainListService.class).create().startCommand(0, 1);
        poll();
        waitFor(() -> true);
        assertEquals(0, new MySQLiteHelper(app).getDatabaseData().size());
    }
}
