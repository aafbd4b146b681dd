/*
 * Two Runnables on one main-thread Handler reschedule themselves after each run, and each run
 * starts a GetList task that posts the saved token to the vehicle list endpoint. Each reschedule
 * reads its interval from preferences again, so a changed setting applies from the next period on.
 * onStartCommand clears both loops before posting them, so starting the service again does not
 * double them; onDestroy stops both.
 */
package io.valvaria.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;

import io.valvaria.R;
import io.valvaria.db.MySQLiteHelper;
import io.valvaria.model.Truck;
import io.valvaria.utility.Constant;
import io.valvaria.utility.PostData;

/**
 * Polls the tracking server's vehicle list while the user is logged in. Every main interval the
 * list is stored and the list screens are told; every map interval a fresh packet of the vehicle
 * opened on the map is appended to its rows and the map screens are told.
 */
public class GetMainListService extends Service {
    private final String LOG_NAME = GetMainListService.class.getSimpleName();
    /**
     * Created with the service on the main thread, so both runnables run there, as does each
     * task's onPostExecute.
     */
    private final Handler handler = new Handler();
    private SharedPreferences preferences;
    private MySQLiteHelper mySQLiteHelper;

    private final Runnable mainPoll = new Runnable() {
        @Override
        public void run() {
            new GetList(false).execute();
            // Rescheduled right after the task starts, not after it finishes, so the period does
            // not include the request time.
            handler.postDelayed(this, getInterval(Constant.setting_main_interval));
        }
    };

    private final Runnable mapPoll = new Runnable() {
        @Override
        public void run() {
            new GetList(true).execute();
            handler.postDelayed(this, getInterval(Constant.setting_map_interval));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        mySQLiteHelper = new MySQLiteHelper(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(mainPoll);
        handler.removeCallbacks(mapPoll);
        handler.post(mainPoll);
        // The main loop runs at once, while the map loop first runs one map interval later, e.g.
        // after 10 s with the default.
        handler.postDelayed(mapPoll, getInterval(Constant.setting_map_interval));
        // START_STICKY asks the system to recreate the service after it is killed, and this method
        // then restarts both loops.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(mainPoll);
        handler.removeCallbacks(mapPoll);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The interval saved under key, in milliseconds; unset or unreadable values use the default.
     */
    private long getInterval(String key) {
        try {
            // Seconds to milliseconds: "15" gives 15000; an empty value, "abc" or a number too
            // large for an int falls back to the default "10", i.e. 10000.
            return Integer.parseInt(preferences.getString(key, "")) * 1000L;
        } catch (NumberFormatException e) {
            return Integer.parseInt(Constant.default_setting_interval) * 1000L;
        }
    }

    private class GetList extends AsyncTask<Void, Void, String> {
        private final boolean map;

        GetList(boolean map) {
            this.map = map;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // The token defaults to empty; the server URL falls back to the default here
                // instead of to an empty string.
                JSONObject jsonObject = new JSONObject().put("token", preferences.getString(Constant.token, ""));
                String url = preferences.getString(Constant.setting_sever_url, Constant.default_setting_sever_url) + Constant.vehicle_list;
                return new PostData().JSON_POST(new URL(url), jsonObject);
            } catch (Exception e) {
                Log.d(LOG_NAME, String.valueOf(e.getMessage()));
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // A failed request or a status other than 200 is dropped without notice, and the next
            // poll simply tries again.
            if (s == null)
                return;
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getInt("status_code") != 200)
                    return;
                JSONArray data = jsonObject.getJSONArray("data");
                if (!map) {
                    mySQLiteHelper.insertData(data);
                    sendBroadcast(new Intent("io.inditrack.activities.MainActivity"));
                    sendBroadcast(new Intent("io.inditrack.activities.ShowAllMapActivity"));
                    return;
                }
                // Map mode does not store the list; it needs the opened vehicle's rows, and with
                // none, e.g. before any vehicle was opened, the reply is ignored.
                ArrayList<Truck> rows = mySQLiteHelper.getDatabaseDataForOne();
                if (rows.isEmpty())
                    return;
                Truck last = rows.get(rows.size() - 1);
                for (int i = 0; i < data.length(); i++) {
                    JSONObject vehicle = data.getJSONObject(i);
                    // A packet is appended only if its packet_time differs from the newest row's:
                    // newest "100" and reply "100" adds nothing, reply "110" adds one row.
                    if (vehicle.optString("imei").equals(last.getImei()) && !vehicle.optString("packet_time").equals(last.getPacket_time())) {
                        mySQLiteHelper.insertDataForOne(last.getImei(), vehicle.toString());
                        sendBroadcast(new Intent("io.inditrack.activities.DeviceMapActivity"));
                        sendBroadcast(new Intent("io.inditrack.activities.FullReplayMapActivity"));
                    }
                }
            } catch (JSONException e) {
                Log.d(LOG_NAME, e.getMessage());
            }
        }
    }
}
