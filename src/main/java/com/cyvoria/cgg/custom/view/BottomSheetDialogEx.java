package com.cyvoria.cgg.custom.view;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The app's bottom sheet dialog: a material BottomSheetDialog whose sheet behaviour callers reach through
 * getBehavior to handle swipes themselves.
 */
public class BottomSheetDialogEx extends BottomSheetDialog {

    public BottomSheetDialogEx(Context context) {
        super(context);
    }
}
