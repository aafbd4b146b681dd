/*
 * Tests the login screen end to end. loginAs types credentials into a new LoginActivity and clicks
 * login, and the server answers the request. A good login is expected to save the token and login
 * flag, start GetMainListService and MainActivity, and leave both poll intervals at 10 seconds.
 * Empty fields give a toast without a request, a refused login keeps the user on the screen, and a
 * saved login flag skips the form.
 */
package io.valvaria;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import io.valvaria.activities.LoginActivity;
import io.valvaria.activities.MainActivity;
import io.valvaria.activities.SettingActivity;
import io.valvaria.services.GetMainListService;
import io.valvaria.utility.Constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /**
     * Each call sets up a new activity, so two calls in one test act on separate screens and the
     * last one is returned.
     */
    private LoginActivity loginAs(String user, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.edit_user)).setText(user);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        activity.findViewById(R.id.button_login).performClick();
        return activity;
    }

    @Test
    public void goodUserIsSavedAndOpensTheList() throws Exception {
        final LoginActivity activity = loginAs("demo", "demo123");
        // The request runs off the main thread, so waitFor keeps running the main looper until the
        // activity finishes.
        waitFor(() -> activity.isFinishing());
        assertTrue(preferences.getBoolean(Constant.isLogin, false));
        assertFalse(preferences.getString(Constant.token, "").isEmpty());
        assertEquals(GetMainListService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opens settings after login to check that both default intervals show as "10(s)".
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        assertEquals("10(s)", ((TextView) setting.findViewById(R.id.text_map_interval)).getText().toString());
        assertEquals("10(s)", ((TextView) setting.findViewById(R.id.text_main_interval)).getText().toString());
    }

    @Test
    public void emptyFieldsAreToldAndNotSent() {
        loginAs("", "demo123");
        assertEquals(app.getString(R.string.input_user), ShadowToast.getTextOfLatestToast());
        // This screen has a user but no password; after its toast, no activity is expected to
        // start from it.
        LoginActivity activity = loginAs("demo", "");
        assertEquals(app.getString(R.string.input_password), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedLoginKeepsTheUserOut() throws Exception {
        final LoginActivity activity = loginAs("demo", "wrong");
        // Waits for the failure toast, which can only appear once the server's refusal comes back.
        waitFor(() -> app.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(preferences.getBoolean(Constant.isLogin, false));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loggedInUserGoesStraightOn() {
        // With only the login flag set, create alone is expected to finish the activity and start
        // MainActivity.
        preferences.edit().putBoolean(Constant.isLogin, true).commit();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).create().get();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
