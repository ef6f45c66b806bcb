/*
 * One callback shared by both dialogs; what which means depends on the sender.
 */
package unnamed;

/**
 * Receives the button (ConfirmDialog: DialogInterface.BUTTON_*) or the option index (OptionsDialog)
 * the user picked.
 */
public interface DialogClickListener {
    void onOptionSelected(int which);
}
