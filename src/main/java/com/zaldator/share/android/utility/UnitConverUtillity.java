package com.zaldator.share.android.utility;

import android.content.Context;
import android.util.TypedValue;

public class UnitConverUtillity {

    private UnitConverUtillity() {
    }

    /**
     * dp to whole pixels at the context's display density, e.g. 43dp -> 129px at 3x.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
