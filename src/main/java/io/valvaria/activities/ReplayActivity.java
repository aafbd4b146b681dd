/*
 * Fills the two fields with today's midnight and the current minute. On click it parses both
 * strictly in the device's time zone and converts them to epoch seconds for FullReplayMapActivity.
 * If either field does not parse, a date-input message is shown and no replay starts.
 */
package io.valvaria.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import io.valvaria.R;
import io.valvaria.utility.utils;

/**
 * Picks the range of the opened vehicle's history and replays it on FullReplayMapActivity. The
 * times are passed in epoch seconds, as the server's packets carry them.
 */
public class ReplayActivity extends AppCompatActivity {
    /**
     * One formatter serves both for filling the fields and for parsing them, so what is shown is
     * always in a form that parses.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
    private EditText edit_from, edit_to;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replay);
        utils.activity_array.add(this);
        // Non-lenient parsing rejects values such as month 13 or minute 75 instead of rolling them
        // into the next month or hour.
        format.setLenient(false);

        edit_from = findViewById(R.id.edit_from);
        edit_to = findViewById(R.id.edit_to);
        Calendar calendar = Calendar.getInstance();
        edit_to.setText(format.format(calendar.getTime()));
        // Seconds are left unchanged, but the pattern shows only hours and minutes, so the from
        // field reads today at 00:00.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        edit_from.setText(format.format(calendar.getTime()));

        findViewById(R.id.button_replay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getTime is in milliseconds; dividing by 1000 gives seconds, e.g. 10:30
                    // becomes the minute's first second, and adding 59 to the to value makes 10:30
                    // end at 10:30:59.
                    long from = format.parse(edit_from.getText().toString()).getTime() / 1000;
                    // The to minute is taken whole.
                    long to = format.parse(edit_to.getText().toString()).getTime() / 1000 + 59;
                    Intent intent = new Intent(ReplayActivity.this, FullReplayMapActivity.class);
                    intent.putExtra("selectedFromTimeStamp", from);
                    intent.putExtra("selectedToTimeStamp", to);
                    startActivity(intent);
                } catch (ParseException e) {
                    Toast.makeText(ReplayActivity.this, getResources().getString(R.string.input_date), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        utils.activity_array.remove(this);
    }
}
