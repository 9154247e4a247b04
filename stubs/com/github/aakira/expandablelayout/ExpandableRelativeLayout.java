/* Stand-in for aakira expandable-layout: a RelativeLayout that can be expanded and collapsed. The built code
   only keeps a reference to one (ItemExpandable), so this is the plain layout. */
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ExpandableRelativeLayout extends RelativeLayout {

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
