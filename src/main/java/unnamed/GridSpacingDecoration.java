/*
 * Adds an even inset around every grid cell, converted from dp to pixels at layout time.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves 1dp on every side of each grid cell, so neighbouring cells are 2dp apart.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Density times 1dp, cut to an int: a density of 2.75 gives 2px, and a density below 1
        // gives 0.
        int space = (int) (view.getResources().getDisplayMetrics().density * 1);
        outRect.set(space, space, space, space);
    }
}
