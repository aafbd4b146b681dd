/*
 * Tests the logout row of SettingActivity. After a real login, logout is expected to clear the
 * login flag and the stored vehicle list, stop GetMainListService and open LoginActivity. With a
 * token the server never issued, it is expected to show the failed-call toast and leave the
 * session and screen as they were.
 */
package io.valvaria;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import io.valvaria.activities.LoginActivity;
import io.valvaria.activities.SettingActivity;
import io.valvaria.db.MySQLiteHelper;
import io.valvaria.services.GetMainListService;
import io.valvaria.utility.Constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logout posts to Constant.default_setting_sever_url, so the server runs on its port here.
 */
public class LogoutTest extends AppTest {

    @Override
    protected int port() {
        // A fixed port, where AppTest uses 0 for a free one, so the server listens where the
        // logout request goes.
        return 8808;
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() throws Exception {
        login();
        // One stored row gives logout something to clear, so the count of zero below shows the
        // table was emptied.
        new MySQLiteHelper(app).insertData(new JSONArray().put(new JSONObject().put("imei", "1")));
        final SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        activity.findViewById(R.id.lay_logout).performClick();
        waitFor(() -> activity.isFinishing());
        assertFalse(preferences.getBoolean(Constant.isLogin, true));
        assertEquals(0, new MySQLiteHelper(app).getDatabaseData().size());
        assertEquals(GetMainListService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedLogoutKeepsTheUserIn() throws Exception {
        // There is no login here, so the server does not know the token and refuses the logout.
        preferences.edit().putString(Constant.token, "unknown").putBoolean(Constant.isLogin, true).commit();
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        activity.findViewById(R.id.lay_logout).performClick();
        waitFor(() -> app.getString(R.string.failed_call_api).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(preferences.getBoolean(Constant.isLogin, false));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
