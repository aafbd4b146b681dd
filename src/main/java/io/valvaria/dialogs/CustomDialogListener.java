package io.valvaria.dialogs;

import android.view.View;

public interface CustomDialogListener {
    /**
     * from is the clicked view, lay_ok or lay_cancel.
     */
    void onDialogBtnClickListener(View from);
}
