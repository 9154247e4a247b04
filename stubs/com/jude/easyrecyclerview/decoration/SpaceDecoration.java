/* Stand-in for EasyRecyclerView (com.jude:easyrecyclerview): even spacing, in pixels, around the items of a
   vertical list. */
package com.jude.easyrecyclerview.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The first item also gets the space above it, so every gap is the same size.
        outRect.set(space, position == 0 ? space : 0, space, space);
    }
}
