package com.cyvoria.cgg.custom.view.timepicker;

import android.content.Context;

import com.jzxiang.pickerview.TimePickerDialog;

/**
 * The one place the app's time picker dialogs are set up, so every picker starts the same way.
 */
public class PickerDialogConfig {

    private PickerDialogConfig() {
    }

    /**
     * A builder whose picker opens at currentMillis; callers add the type and the callback.
     */
    public static TimePickerDialog.Builder getTimePickerDialogBuilder(Context context, long currentMillis) {
        return new TimePickerDialog.Builder().setCurrentMillseconds(currentMillis);
    }
}
