/*
 * Static helpers shared by the screens: a registry of open activities, each of which adds itself
 * in onCreate and removes itself in onDestroy, formatting of server times and durations, a network
 * check and wrappers for the progress and error dialogs.
 */
package io.valvaria.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.valvaria.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class utils {

    /**
     * The open screens; logout finishes each of them.
     */
    public static ArrayList<Activity> activity_array = new ArrayList<>();

    /**
     * Keeps at most two decimals and drops trailing zeros: 12.5 gives "12.5", 3.456 gives "3.46",
     * 7.0 gives "7".
     */
    public static DecimalFormat decimalFormat = new DecimalFormat("0.##");

    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        // filter false picks nearest-neighbour scaling, without smoothing.
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
    }

    /**
     * Formats a server time, given in epoch seconds.
     */
    public static String getDateTime(String pattern, long time) {
        // Seconds times 1000 as a long gives milliseconds, e.g. 60 becomes 60000; the default
        // locale and time zone apply.
        return new SimpleDateFormat(pattern).format(new Date(time * 1000));
    }

    /**
     * Formats a number of seconds as hh:mm:ss.
     */
    public static String getHMS(long seconds) {
        // 3725 gives 3725/3600 = 1, 3725%3600/60 = 2 and 3725%60 = 5, i.e. "01:02:05"; hours above
        // 99 take more than two digits.
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo returns null, which counts as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void errordlg_network(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(context.getResources().getString(R.string.no_network))
                .setPositiveButton(context.getResources().getString(R.string.ok), null)
                .show();
    }

    public static void showProgressDialog(ProgressDialog progressDialog) {
        // The isShowing checks make repeated show or hide calls harmless.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    public static void hideProgressDialog(ProgressDialog progressDialog) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
