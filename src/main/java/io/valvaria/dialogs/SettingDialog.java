/*
 * A titleless dialog built from dialog_setting. The caller sets and reads its title and single
 * text field. Both buttons go through onClick to one listener, which tells them apart by the view
 * it gets. Nothing here dismisses the dialog, so the listener has to.
 */
package io.valvaria.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import io.valvaria.R;

/**
 * Asks for one setting: a title, one text field, and OK and Cancel, which go to the listener.
 */
public class SettingDialog extends Dialog implements View.OnClickListener {
    private CustomDialogListener customDialogListener;
    private TextView text_dialog_title;
    private EditText edit_body;

    public SettingDialog(Context context) {
        super(context);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_setting);
        text_dialog_title = findViewById(R.id.text_dialog_title);
        edit_body = findViewById(R.id.edit_body);
        findViewById(R.id.lay_ok).setOnClickListener(this);
        findViewById(R.id.lay_cancel).setOnClickListener(this);
    }

    public void setCustomDialogListener(CustomDialogListener customDialogListener) {
        this.customDialogListener = customDialogListener;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overridden so the title lands in the layout's own text view, since the window title bar
        // is turned off.
        text_dialog_title.setText(title);
    }

    public String getBody() {
        return edit_body.getText().toString();
    }

    public void setBody(String body) {
        edit_body.setText(body);
    }

    @Override
    public void onClick(View view) {
        // With no listener set, both buttons do nothing.
        if (customDialogListener != null)
            customDialogListener.onDialogBtnClickListener(view);
    }
}
