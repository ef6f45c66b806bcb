/*
 * Option 0 hides the bottom panel, clears the active fragment, sets the editor's mode and current
 * step and moves it forward; option 1 opens an empty text dialog; other values do nothing.
 */
package unnamed;

final class EditorOptionListener implements DialogClickListener {
    final EditorFragment editor;

    EditorOptionListener(EditorFragment editor) {
        this.editor = editor;

    }

    @Override
    public final void onOptionSelected(int option) {
        switch (option) {
            case 0:
                editor.hideBottomPanel();
                editor.clearActiveFragment();
                editor.mode = 2;
                editor.currentStep = 1;
                editor.goForward();
                break;
            case 1:
                editor.showTextDialog("", false);
                break;
        }
    }
}
