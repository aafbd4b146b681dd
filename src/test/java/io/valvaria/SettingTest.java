/*
 * Tests the settings editors. edit clicks an edit button, types into the dialog it opens, presses
 * OK and returns that dialog so a test can see whether it closed. Accepted values are expected to
 * be saved and shown, with the dialog dismissed. Refused ones are expected to toast, keep the
 * dialog open and leave the saved value as it was. ShadowDialog.getLatestDialog returns the last
 * dialog shown, so each edit relies on its click opening a new one.
 */
package io.valvaria;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.valvaria.activities.SettingActivity;
import io.valvaria.utility.Constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingTest extends AppTest {

    /** Opens the edit dialog behind button, types value and presses OK; returns the dialog. */
    private Dialog edit(SettingActivity activity, int button, String value) {
        activity.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_body)).setText(value);
        dialog.findViewById(R.id.lay_ok).performClick();
        return dialog;
    }

    private String shown(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void goodValuesAreSavedAndShown() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        // The default URL is accepted and replaces the in-process server's URL that AppTest saved.
        assertFalse(edit(activity, R.id.image_edit_server_url, Constant.default_setting_sever_url).isShowing());
        assertEquals(Constant.default_setting_sever_url, preferences.getString(Constant.setting_sever_url, ""));
        assertFalse(edit(activity, R.id.image_edit_server_url, "http://tracking.example.com:9000").isShowing());
        assertEquals("http://tracking.example.com:9000", preferences.getString(Constant.setting_sever_url, ""));
        assertEquals("http://tracking.example.com:9000", shown(activity, R.id.text_server_url));
        // The map interval shows as "6(s)", while the main interval is saved as the plain string
        // "30".
        edit(activity, R.id.image_edit_map_interval, "6");
        assertEquals("6(s)", shown(activity, R.id.text_map_interval));
        edit(activity, R.id.image_edit_main_interval, "30");
        assertEquals("30", preferences.getString(Constant.setting_main_interval, ""));
        ((Switch) activity.findViewById(R.id.switch_map)).setChecked(true);
        assertEquals("satellite", preferences.getString(Constant.setting_map_type, ""));
        assertEquals("Satellite", shown(activity, R.id.text_map_type));
    }

    @Test
    public void badValuesAreRefusedAndTheDialogStays() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        String url = preferences.getString(Constant.setting_sever_url, "");
        // Text that is not a URL keeps the dialog open with the mismatch toast; an empty value
        // gets its own toast, and the saved URL is unchanged after both.
        assertTrue(edit(activity, R.id.image_edit_server_url, "not a url").isShowing());
        assertEquals(app.getString(R.string.not_match_server_url), ShadowToast.getTextOfLatestToast());
        edit(activity, R.id.image_edit_server_url, "");
        assertEquals(app.getString(R.string.input_server_url), ShadowToast.getTextOfLatestToast());
        assertEquals(url, preferences.getString(Constant.setting_sever_url, ""));
        // Both intervals refuse 5 with the above-five toast, while 6 was accepted in the test
        // above.
        assertTrue(edit(activity, R.id.image_edit_map_interval, "5").isShowing());
        assertTrue(edit(activity, R.id.image_edit_main_interval, "5").isShowing());
        assertEquals(app.getString(R.string.input_above_five), ShadowToast.getTextOfLatestToast());
        // The main interval is still empty, so nothing was saved for it.
        assertEquals("", preferences.getString(Constant.setting_main_interval, ""));
        assertTrue(edit(activity, R.id.image_edit_map_interval, "six").isShowing());
        assertEquals(app.getString(R.string.input_map_interval), ShadowToast.getTextOfLatestToast());
        // An 11-digit value is refused with its own toast, as the word "six" is for the map
        // interval.
        assertTrue(edit(activity, R.id.image_edit_main_interval, "99999999999").isShowing());
        assertEquals(app.getString(R.string.input_main_url), ShadowToast.getTextOfLatestToast());
    }
}
