/*
 * Passes each color chosen in a BackgroundColorFragmentNew palette on to that fragment's editor
 * callback.
 */
package unnamed;

final class BackgroundColorNewListener implements ColorPaletteAdapter.ColorSelectListener {
    final BackgroundColorFragmentNew backgroundColorFragment;

    BackgroundColorNewListener(BackgroundColorFragmentNew fragment) {
        backgroundColorFragment = fragment;
    }

    @Override
    public void onColorSelected(int color) {
        // Selections made while the fragment has no callback are ignored.
        if (backgroundColorFragment.backgroundListener != null) {
            backgroundColorFragment.backgroundListener.onBackgroundColorChanged(color);
        }
    }
}
