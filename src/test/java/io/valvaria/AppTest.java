package io.valvaria;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.concurrent.Callable;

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
        String token = post(Constant.login, new JSONObject().put("user", "demo").put("password", "demo123")).getString("token");
        preferences.edit().putString(Constant.token, token).putBoolean(Constant.isLogin, true).commit();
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
