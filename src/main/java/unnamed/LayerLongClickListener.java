/*
 * On a long press of a layer row, asks the adapter's listener, if one is set, to start dragging
 * that row, and returns false so the long click is not consumed.
 */
package unnamed;

import android.view.View;

final class LayerLongClickListener implements View.OnLongClickListener {
    final LayerAdapter adapter;
    final LayerAdapter.LayerViewHolder viewHolder;

    LayerLongClickListener(LayerAdapter adapter, LayerAdapter.LayerViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public boolean onLongClick(View view) {
        if (adapter.listener != null) {
            adapter.listener.onStartDrag(viewHolder);
        }
        return false;
    }
}
