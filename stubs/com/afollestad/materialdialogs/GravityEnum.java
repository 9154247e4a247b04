/* Stand-in for material-dialogs (com.afollestad.material-dialogs): text alignment of a MaterialDialog's title or content. */
package com.afollestad.materialdialogs;

import android.view.Gravity;

public enum GravityEnum {
    START(Gravity.START),
    CENTER(Gravity.CENTER_HORIZONTAL),
    END(Gravity.END);

    private final int gravity;

    GravityEnum(int gravity) {
        this.gravity = gravity;
    }

    int getGravity() {
        return gravity;
    }
}
