package io.valvaria.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import io.valvaria.db.MySQLiteHelper;
import io.valvaria.utility.utils;

/**
 * Opens the vehicle picked in the list ("imei" extra) on DeviceMapActivity, which is its detail
 * view.
 */
public class DetailActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utils.activity_array.add(this);
        new MySQLiteHelper(this).setDataForOne(getIntent().getStringExtra("imei"));
        startActivity(new Intent(this, DeviceMapActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        utils.activity_array.remove(this);
    }
}
