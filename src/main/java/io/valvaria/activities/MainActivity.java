/*
 * Shows the stored vehicle list through MainListAdapter and reloads it whenever a broadcast with
 * this screen's action arrives; GetMainListService sends one after storing each new list. A custom
 * title bar replaces the action bar title, hides the back button and wires two buttons to the
 * all-vehicles map and the settings screen.
 */
package io.valvaria.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import io.valvaria.R;
import io.valvaria.adapter.MainListAdapter;
import io.valvaria.utility.utils;

/**
 * The vehicle list, refreshed whenever GetMainListService has stored a new list. Its title bar
 * opens all vehicles on the map and the settings.
 */
public class MainActivity extends AppCompatActivity {
    private MainListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        utils.activity_array.add(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            View view = LayoutInflater.from(this).inflate(R.layout.top_titlebar_layout, null);
            actionBar.setCustomView(view);
            actionBar.setDisplayShowTitleEnabled(false);
            ((Toolbar) view.getParent()).setContentInsetsAbsolute(0, 0);
            view.findViewById(R.id.lay_back).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.text_title)).setText(getResources().getString(R.string.vehicles));
            // open makes each button visible and starts the given screen when it is tapped.
            open(view.findViewById(R.id.lay_map_all), ShowAllMapActivity.class);
            open(view.findViewById(R.id.lay_setting), SettingActivity.class);
        }

        adapter = new MainListAdapter(this);
        ((ListView) findViewById(R.id.list_vehicles)).setAdapter(adapter);
        // Registered in onCreate and unregistered in onDestroy, so the list keeps refreshing while
        // another screen covers this one.
        registerReceiver(broadcast, new IntentFilter("io.inditrack.activities.MainActivity"));
    }

    private void open(View button, final Class<?> screen) {
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        utils.activity_array.remove(this);
        // Must pair with registerReceiver in onCreate; a destroyed activity that stays registered
        // leaks the receiver.
        unregisterReceiver(broadcast);
    }

    /**
     * Runs on the main thread, because it was registered without a handler, so the adapter can
     * update the list directly.
     */
    BroadcastReceiver broadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.refresh();
        }
    };
}
