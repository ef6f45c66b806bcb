/*
 * Adapts palette selections from ColorPaletteAdapter to the callback of the owning
 * BackgroundColorFragment.
 */
package unnamed;

final class BackgroundColorListener implements ColorPaletteAdapter.ColorSelectListener {
    final BackgroundColorFragment backgroundColorFragment;

    BackgroundColorListener(BackgroundColorFragment fragment) {
        backgroundColorFragment = fragment;
    }

    @Override
    public void onColorSelected(int color) {
        // The callback is read at each selection; while it is null, picked colors are dropped.
        if (backgroundColorFragment.backgroundListener != null) {
            backgroundColorFragment.backgroundListener.onBackgroundColorChanged(color);
        }
    }
}
