package io.valvaria;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import io.valvaria.db.MySQLiteHelper;
import io.valvaria.utility.Constant;
import io.valvaria.utility.PostData;
import io.valvaria.utility.utils;
import tracking.TrackingServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the tracking server stand-in in-process and points the app's server URL setting at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected TrackingServer server;
    protected Application app;
    protected SharedPreferences preferences;

    /** The server's port; 0 takes a free one. */
    protected int port() {
        return 0;
    }

    @Before
    public void startServer() throws Exception {
        server = new TrackingServer(port(), "stubs/tracking/data.json");
        server.start();
        app = RuntimeEnvironment.getApplication();
        preferences = app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
        preferences.edit().putString(Constant.setting_sever_url, "http://localhost:" + server.getPort()).commit();
        utils.activity_array.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected JSONObject post(String path, JSONObject body) throws Exception {
        return new JSONObject(new PostData().JSON_POST(new URL("http://localhost:" + server.getPort() + path), body));
    }

    /** Logs in as the demo user the way LoginActivity saves it. */
    protected void login() throws Exception {
        login("demo", "demo123");
    }

    protected void login(String user, String password) throws Exception {
        String token = post(Constant.login, new JSONObject().put("user", user).put("password", password)).getString("token");
        preferences.edit().putString(Constant.token, token).putBoolean(Constant.isLogin, true).commit();
    }

    /** The logged-in user's vehicles as the server lists them. */
    protected JSONArray vehicles() throws Exception {
        return post(Constant.vehicle_list, new JSONObject().put("token", preferences.getString(Constant.token, ""))).getJSONArray("data");
    }

    /** Logs in, stores the server's list as the list poll does, then opens imei as DetailActivity does. */
    protected MySQLiteHelper openVehicle(String imei) throws Exception {
        login();
        MySQLiteHelper db = new MySQLiteHelper(app);
        db.insertData(vehicles());
        db.setDataForOne(imei);
        return db;
    }

    /** Reports a device packet to the server. */
    protected void report(String imei, double lat, int speed, long time) throws Exception {
        post("/api/report", new JSONObject().put("imei", imei).put("lat", lat).put("lng", -9.14).put("speed", speed).put("time", time));
    }

    /** Lets GetMainListService's timers fire and their requests finish. */
    protected void poll() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Thread.sleep(300);
    }

    /** Runs the main looper until condition holds, while the app's background requests finish. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(25);
        }
        fail("condition not met");
    }
}
