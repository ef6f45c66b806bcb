/*
 * Starts a drag of its row as soon as the thumb is pressed down, with no long press; unlike the
 * long-press path it has no null check, so adapter.listener must be set before rows are touched.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

final class LayerTouchListener implements View.OnTouchListener {
    final LayerAdapter adapter;
    final LayerAdapter.LayerViewHolder viewHolder;

    LayerTouchListener(LayerAdapter adapter, LayerAdapter.LayerViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            adapter.listener.onStartDrag(viewHolder);
        }

        return false;
    }
}
