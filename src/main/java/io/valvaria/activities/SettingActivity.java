/*
 * Lets the user view and change stored settings (a server address, two polling intervals in
 * seconds and a map type) and log out. Each setting lives in the app-named private
 * SharedPreferences. Each is read when the screen is built, written with commit() from a dialog
 * button or the switch, then echoed back into its TextView. Logout runs as an AsyncTask: the
 * progress dialog shows, postData() sends the saved token off the main thread, and a 200 status
 * clears the login flag, local database data, the polling service and every activity registered in
 * utils.activity_array before LoginActivity starts. onCreate adds this activity to that list and
 * onDestroy removes it.
 */
package io.valvaria.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import io.valvaria.R;
import io.valvaria.db.MySQLiteHelper;
import io.valvaria.dialogs.CustomDialogListener;
import io.valvaria.dialogs.SettingDialog;
import io.valvaria.services.GetMainListService;
import io.valvaria.utility.Constant;
import io.valvaria.utility.PostData;
import io.valvaria.utility.utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends AppCompatActivity
{
    private RelativeLayout lay_back, lay_logout;
    private TextView text_title, text_server_url, text_map_interval, text_main_interval, text_map_type;
    /**
     * Shared by every handler in onCreate and by the logout task; the editor below is made once
     * and reused, and each handler calls commit() after its put so the change is written at once.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private ImageView image_edit_server_url, image_edit_map_interval, image_edit_main_interval;
    /**
     * Built once in onCreate and only shown and hidden by the logout task.
     */
    private ProgressDialog progressDialog;
    private Switch switch_map;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        // Registered so a successful logout can finish this screen along with the others in the
        // list; onDestroy takes it out again.
        utils.activity_array.add(this);

        // The app_name string is the preferences file name, so values written here under the
        // Constant keys persist across launches.
        preferences = this.getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = preferences.edit();

        // Neither back nor an outside touch can dismiss it, so the screen stays blocked until the
        // logout request returns.
        progressDialog = new ProgressDialog(this, R.style.LoadingDialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayShowCustomEnabled(true);
            // Inflated with a null root because setCustomView supplies the action bar's own layout
            // params.
            View view = LayoutInflater.from(this).inflate(R.layout.top_titlebar_layout, null);
            actionBar.setCustomView(view);
            // The default title is hidden, and the next line zeroes the parent Toolbar's content
            // insets so the custom bar spans the full width.
            actionBar.setDisplayShowTitleEnabled(false);
            ((Toolbar) view.getParent()).setContentInsetsAbsolute(0, 0);

            lay_back = view.findViewById(R.id.lay_back);
            text_title = view.findViewById(R.id.text_title);
            text_title.setText("Settings");
            lay_back.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Nothing needs saving on the way out, because every edit is committed as soon
                    // as it is accepted.
                    finish();
                }
            });
        }

        text_server_url = findViewById(R.id.text_server_url);
        text_map_interval = findViewById(R.id.text_map_interval);
        text_main_interval = findViewById(R.id.text_main_interval);
        text_map_type = findViewById(R.id.text_map_type);

        image_edit_server_url = findViewById(R.id.image_edit_server_url);
        image_edit_map_interval = findViewById(R.id.image_edit_map_interval);
        image_edit_main_interval = findViewById(R.id.image_edit_main_interval);

        lay_logout = findViewById(R.id.lay_logout);

        switch_map = findViewById(R.id.switch_map);

        // An unset key yields an empty string, so an interval with no stored value shows just
        // "(s)".
        text_server_url.setText(preferences.getString(Constant.setting_sever_url, ""));
        text_map_interval.setText(preferences.getString(Constant.setting_map_interval, "") + "(s)");
        text_main_interval.setText(preferences.getString(Constant.setting_main_interval, "") + "(s)");

        lay_logout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The request is only attempted when a network is available; otherwise an error
                // dialog is shown and no task starts.
                if (utils.isNetworkAvailable(SettingActivity.this))
                {
                    new logout().execute();
                } else
                {
                    utils.errordlg_network(SettingActivity.this);
                }
            }
        });

        image_edit_server_url.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new dialog is built per click, and the listener below captures it to read its
                // body and dismiss it.
                SettingDialog settingDialog = new SettingDialog(SettingActivity.this);
                settingDialog.setCancelable(false);
                settingDialog.setCustomDialogListener(new CustomDialogListener()
                {
                    @Override
                    public void onDialogBtnClickListener(View from)
                    {
                        switch (from.getId())
                        {
                            case R.id.lay_cancel:
                                settingDialog.dismiss();
                                break;
                            case R.id.lay_ok:
                                // Empty input is caught first, so the URL pattern only ever sees
                                // non-empty text.
                                if (TextUtils.isEmpty(settingDialog.getBody()))
                                {
                                    Toast.makeText(SettingActivity.this, getResources().getString(R.string.input_server_url), Toast.LENGTH_LONG).show();
                                } else
                                {
                                    if (!Patterns.WEB_URL.matcher(settingDialog.getBody()).matches())
                                    {
                                        Toast.makeText(SettingActivity.this, getResources().getString(R.string.not_match_server_url), Toast.LENGTH_LONG).show();
                                    } else
                                    {
                                        // The display is re-read from preferences after commit()
                                        // so it shows exactly what was stored.
                                        editor.putString(Constant.setting_sever_url, settingDialog.getBody());
                                        editor.commit();

                                        text_server_url.setText(preferences.getString(Constant.setting_sever_url, ""));
                                        settingDialog.dismiss();
                                    }
                                }
                                break;
                        }
                    }
                });
                settingDialog.setTitle(getResources().getString(R.string.server_url));
                // The dialog opens prefilled with the current stored value.
                settingDialog.setBody(preferences.getString(Constant.setting_sever_url, ""));
                settingDialog.show();
            }
        });

        image_edit_map_interval.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SettingDialog settingDialog = new SettingDialog(SettingActivity.this);
                settingDialog.setCancelable(false);
                settingDialog.setCustomDialogListener(new CustomDialogListener()
                {
                    @Override
                    public void onDialogBtnClickListener(View from)
                    {
                        switch (from.getId())
                        {
                            case R.id.lay_cancel:
                                settingDialog.dismiss();
                                break;
                            case R.id.lay_ok:
                                if (TextUtils.isEmpty(settingDialog.getBody()))
                                {
                                    Toast.makeText(SettingActivity.this, getResources().getString(R.string.input_map_interval), Toast.LENGTH_LONG).show();
                                } else
                                {
                                    int value;
                                    try
                                    {
                                        // parseInt rejects anything that is not a plain int, such
                                        // as "10s", "2.5" or "99999999999", which overflows int.
                                        value = Integer.parseInt(settingDialog.getBody());
                                    } catch (NumberFormatException e)
                                    {
                                        Toast.makeText(SettingActivity.this, getResources().getString(R.string.input_map_interval), Toast.LENGTH_LONG).show();
                                        // Leaves the switch without dismissing, so the user can
                                        // fix the value in the same dialog.
                                        break;
                                    }
                                    // Values start at 6: "5" gets the input_above_five toast and
                                    // stays unsaved, while "6" is stored.
                                    if (value < 6)
                                    {
                                        Toast.makeText(SettingActivity.this, getResources().getString(R.string.input_above_five), Toast.LENGTH_LONG).show();
                                    } else
                                    {
                                        // The raw text is stored, not the parsed int, so "06" is
                                        // saved as "06" and shown as "06(s)".
                                        editor.putString(Constant.setting_map_interval, settingDialog.getBody());
                                        editor.commit();

                                        text_map_interval.setText(preferences.getString(Constant.setting_map_interval, "") + "(s)");

                                        settingDialog.dismiss();
                                    }
                                }
                                break;
                        }
                    }
                });
                settingDialog.setTitle(getResources().getString(R.string.map_polling_interval));
                settingDialog.setBody(preferences.getString(Constant.setting_map_interval, ""));
                settingDialog.show();
            }
        });

        image_edit_main_interval.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SettingDialog settingDialog = new SettingDialog(SettingActivity.this);
                settingDialog.setCancelable(false);
                settingDialog.setCustomDialogListener(new CustomDialogListener()
                {
                    @Override
                    public void onDialogBtnClickListener(View from)
                    {
                        switch (from.getId())
                        {
                            case R.id.lay_cancel:
                                settingDialog.dismiss();
                                break;
                            case R.id.lay_ok:
                                // The same empty, parse and minimum-of-6 checks as the map
                                // interval apply here, using the main interval key.
                                if (TextUtils.isEmpty(settingDialog.getBody()))
                                {
                                    Toast.makeText(SettingActivity.this, getResources().getString(R.string.input_main_url), Toast.LENGTH_LONG).show();
                                } else
                                {
                                    int value;
                                    try
                                    {
                                        value = Integer.parseInt(settingDialog.getBody());
                                    } catch (NumberFormatException e)
                                    {
                                        Toast.makeText(SettingActivity.this, getResources().getString(R.string.input_main_url), Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                    // "5" is refused with a toast and the dialog stays open; "6"
                                    // and above are committed.
                                    if (value < 6)
                                    {
                                        Toast.makeText(SettingActivity.this, getResources().getString(R.string.input_above_five), Toast.LENGTH_LONG).show();
                                    } else
                                    {
                                        editor.putString(Constant.setting_main_interval, settingDialog.getBody());
                                        editor.commit();

                                        text_main_interval.setText(preferences.getString(Constant.setting_main_interval, "") + "(s)");

                                        settingDialog.dismiss();
                                    }
                                }
                                break;
                        }
                    }
                });
                settingDialog.setTitle(getResources().getString(R.string.main_polling_interval));
                settingDialog.setBody(preferences.getString(Constant.setting_main_interval, ""));
                settingDialog.show();
            }
        });

        // Only the exact stored value "satellite" selects satellite; an empty or "normal" value
        // shows Normal.
        if (preferences.getString(Constant.setting_map_type, "").equals("satellite"))
        {
            text_map_type.setText("Satellite");
            switch_map.setChecked(true);
        } else
        {
            text_map_type.setText("Normal");
            switch_map.setChecked(false);
        }

        // Attached after the initial setChecked above, so loading the stored state does not fire
        // this listener and rewrite the preference.
        switch_map.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    text_map_type.setText("Satellite");
                    editor.putString(Constant.setting_map_type, "satellite");
                }else{
                    text_map_type.setText("Normal");
                    editor.putString(Constant.setting_map_type, "normal");
                }
                // Each toggle is committed on its own, so the map type is stored even if the
                // screen is left right away.
                editor.commit();
            }
        });
    }

    /**
     * A fresh instance is created for each logout click, since an AsyncTask can only be executed
     * once.
     */
    private class logout extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground(Void... params)
        {
            // Runs on a worker thread, because Android throws NetworkOnMainThreadException for
            // network calls made on the main thread.
            return postData();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Runs on the UI thread before doInBackground starts.
            utils.showProgressDialog(progressDialog);
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);

            // Hidden before any outcome is checked, so every path below leaves the dialog closed.
            utils.hideProgressDialog(progressDialog);

            // postData() returns null when the request failed
            if (s == null)
            {
                Toast.makeText(SettingActivity.this, getResources().getString(R.string.failed_call_api), Toast.LENGTH_LONG).show();
                return;
            }

            try
            {
                JSONObject jsonObject = new JSONObject(s);
                // status_code is read from the JSON body; a missing or non-numeric field makes
                // getInt throw, which the catch below turns into the same failure toast.
                if (jsonObject.getInt("status_code")==200){

                    // The login flag is cleared and committed first, so it is already false before
                    // anything else is torn down.
                    editor.putBoolean(Constant.isLogin, false);
                    editor.commit();

                    MySQLiteHelper sqLiteHelper = new MySQLiteHelper(SettingActivity.this);
                    // Local data held through the helper is removed so it does not carry over to
                    // the next login.
                    sqLiteHelper.removeData();

                    // Stops GetMainListService so it no longer runs after logout.
                    stopService(new Intent(SettingActivity.this, GetMainListService.class));

                    // Finishes every registered activity, this one included; finish() only
                    // schedules destruction, so the onDestroy removals run after this loop and do
                    // not shift its indexes.
                    for (int i=0; i<utils.activity_array.size(); i++){
                        utils.activity_array.get(i).finish();
                    }

                    // The login screen is started after the finishing loop; this activity is still
                    // a valid context while it finishes.
                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                    startActivity(intent);

                }else{
                    Toast.makeText(SettingActivity.this, getResources().getString(R.string.failed_call_api), Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e)
            {
                e.printStackTrace();
                Toast.makeText(SettingActivity.this, getResources().getString(R.string.failed_call_api), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Called from doInBackground, so it blocks on the network. It builds {"token": saved token, or
     * "" when none is stored} and posts it to the address made from the two constants. It returns
     * the response text, or null when building the body, forming the URL or the request throws.
     */
    public String postData()
    {
        PostData postData = new PostData();
        URL url = null;

        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("token", preferences.getString(Constant.token, ""));

            String logoutUrl = Constant.default_setting_sever_url+Constant.logout;
            url = new URL(logoutUrl);

            return postData.JSON_POST(url, jsonObject);

        } catch (JSONException e)
        {
            e.printStackTrace();
        } catch (MalformedURLException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        // Reached only through one of the catch blocks above, which is the null that onPostExecute
        // reports as a failed call.
        return null;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removed so a later logout loop does not try to finish an activity that is already
        // destroyed.
        utils.activity_array.remove(this);
    }
}
