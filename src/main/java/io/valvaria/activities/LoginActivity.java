/*
 * Runs at launch. It fills in any missing server URL and interval settings, then either goes
 * straight to the list when the saved login flag is set or shows the login form. A login click
 * checks both fields and the network, then the Login task posts user and password to the saved
 * server URL plus the login path, off the UI thread. A status_code of 200 stores the token and
 * login flag in the same preferences that GetMainListService reads, and openList starts that
 * service and the list screen.
 */
package io.valvaria.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URL;

import io.valvaria.R;
import io.valvaria.services.GetMainListService;
import io.valvaria.utility.Constant;
import io.valvaria.utility.PostData;
import io.valvaria.utility.utils;

/**
 * The launcher. Logs the user in at the saved server URL, saves the token, starts the polling
 * service and opens the vehicle list; a user still logged in goes straight on.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Preferences file named after the app name string; GetMainListService opens the same file by
     * name to read the token, server URL and intervals.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private ProgressDialog progressDialog;
    private EditText edit_user, edit_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        utils.activity_array.add(this);
        preferences = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = preferences.edit();
        // Each of the three settings is written only when it is missing or empty, so values the
        // user saved survive; the single commit below covers all three.
        if (preferences.getString(Constant.setting_sever_url, "").isEmpty())
            editor.putString(Constant.setting_sever_url, Constant.default_setting_sever_url);
        if (preferences.getString(Constant.setting_map_interval, "").isEmpty())
            editor.putString(Constant.setting_map_interval, Constant.default_setting_interval);
        if (preferences.getString(Constant.setting_main_interval, "").isEmpty())
            editor.putString(Constant.setting_main_interval, Constant.default_setting_interval);
        editor.commit();
        // A logged-in user skips the form; the early return leaves progressDialog and the text
        // fields unset, so they exist only on the form path.
        if (preferences.getBoolean(Constant.isLogin, false)) {
            openList();
            return;
        }

        progressDialog = new ProgressDialog(this, R.style.LoadingDialogTheme);
        progressDialog.setCancelable(false);
        edit_user = findViewById(R.id.edit_user);
        edit_password = findViewById(R.id.edit_password);
        findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user name is trimmed but the password is passed exactly as typed, since
                // spaces may be part of it.
                String user = edit_user.getText().toString().trim();
                String password = edit_password.getText().toString();
                if (TextUtils.isEmpty(user))
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.input_user), Toast.LENGTH_LONG).show();
                else if (TextUtils.isEmpty(password))
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.input_password), Toast.LENGTH_LONG).show();
                else if (utils.isNetworkAvailable(LoginActivity.this))
                    new Login().execute(user, password);
                else
                    utils.errordlg_network(LoginActivity.this);
            }
        });
    }

    /**
     * finish removes the login screen, so pressing back on the list does not return here.
     */
    private void openList() {
        startService(new Intent(this, GetMainListService.class));
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private class Login extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // The dialog was made non-cancelable in onCreate, so it stays up until onPostExecute
            // hides it, whatever the outcome.
            utils.showProgressDialog(progressDialog);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Body is {"user": ..., "password": ...}; any failure while building it, opening
                // the URL, sending or reading returns null.
                JSONObject jsonObject = new JSONObject().put("user", strings[0]).put("password", strings[1]);
                return new PostData().JSON_POST(new URL(preferences.getString(Constant.setting_sever_url, "") + Constant.login), jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            utils.hideProgressDialog(progressDialog);
            // null means the request itself failed. A reply that is not JSON, or lacks
            // status_code, ends in the JSONException branch with the same message. A readable
            // status other than 200 is reported as a rejected login.
            if (s == null) {
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.failed_call_api), Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getInt("status_code") == 200) {
                    // commit writes synchronously before openList starts the service, so the
                    // service's first poll already finds this token.
                    editor.putString(Constant.token, jsonObject.getString("token"));
                    editor.putBoolean(Constant.isLogin, true);
                    editor.commit();
                    openList();
                } else {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.failed_call_api), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        utils.activity_array.remove(this);
    }
}
