package unnamed;

/**
 * Option 0 captures an image with the camera and option 1 picks one from the gallery. Other values
 * do nothing.
 */
final class EditorChoiceListener implements DialogClickListener {
    final EditorFragment editor;

    EditorChoiceListener(EditorFragment editor) {
        this.editor = editor;

    }

    @Override
    public final void onOptionSelected(int choice) {
        switch (choice) {
            case 0:
                EditorFragment.openCamera(editor);
                break;
            case 1:
                EditorFragment.openGallery(editor);
                break;
        }
    }
}
