package unnamed;

/**
 * Option 0 saves the image and option 1 opens the text colour picker. Other values do nothing.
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
                editor.saveImage();
                break;
            case 1:
                editor.openTextColorPicker();
                break;
        }
    }
}
