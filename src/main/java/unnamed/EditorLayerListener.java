/*
 * Connects the layer list's drag events to the editor's sticker state. A drag start begins an
 * ItemTouchHelper drag and empties the recorded moves. Each move is mapped to sticker indices,
 * recorded and applied to the logo container, and the drag end turns the recorded moves into a
 * single layer-update action.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

final class EditorLayerListener implements LayerAdapter.LayerListener {
    final EditorFragment editor;

    EditorLayerListener(EditorFragment editor) {
        this.editor = editor;

    }

    @Override
    public final void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        editor.itemTouchHelper.startDrag(viewHolder);
        editor.layerPositions.clear();
    }

    @Override
    public final void onLayerMoved(int fromPosition, int toPosition) {
        // The layer list is displayed in reverse order of the sticker list
        int actualFromPosition = editor.stickerList.size() - 1 - fromPosition;
        // With 5 stickers, list position 0 is sticker index 4, so a list move 0→1 swaps stickers 4
        // and 3.
        int actualToPosition = editor.stickerList.size() - 1 - toPosition;

        LayerPosition layer = new LayerPosition(actualFromPosition, actualToPosition);

        new StringBuilder("onItemMoved ").append(" From : ").append(actualFromPosition).append(" To : ").append(actualToPosition);
        editor.layerPositions.add(layer);

        editor.logoContainer.swapStickers(actualFromPosition, actualToPosition);

    }

    @Override
    public final void onLayerDragEnd() {
        if (editor.layerPositions.size() > 0) {
            // Moves 4→3 then 3→2 give an overall 4→2; a drag without any move records nothing and
            // adds no action.
            int fromPosition = editor.layerPositions.get(0).getFromPosition();
            int toPosition = editor.layerPositions.get(editor.layerPositions.size() - 1).getToPosition();

            editor.layerJson.setFromPosition(fromPosition);
            editor.layerJson.setToPosition(toPosition);
            editor.layerJson.setLayerPositionList(editor.layerPositions);

            new StringBuilder("From Pos : ").append(fromPosition).append("To Pos : ").append(toPosition);
            editor.recordAction(EditorFragment.ACTION_LOGO_LAYER_UPDATE, null);
        }
    }
}
