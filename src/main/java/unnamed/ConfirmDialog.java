/*
 * Builds an AlertDialog from four strings stored in the fragment arguments, so the texts survive
 * the fragment being recreated. newInstance fills the arguments, setDialogListener attaches the
 * receiver and showDialog adds the fragment. onCreateDialog then reads the arguments back and
 * sends the clicks of both buttons through one listener.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * Title / message dialog with a positive and an optional negative button (an empty text hides the
 * button). The pressed button is handed to the DialogClickListener.
 */
public class ConfirmDialog extends DialogFragment {

    /**
     * Held only in this instance and not in the arguments, so a fragment rebuilt by the system has
     * no listener and its clicks are dropped.
     */
    private DialogClickListener dialogListener;

    public static ConfirmDialog newInstance(String title, String message, String positive, String negative) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positive", positive);
        args.putString("negative", negative);
        dialog.setArguments(args);
        return dialog;
    }

    public void setDialogListener(DialogClickListener listener) {
        this.dialogListener = listener;
    }

    public static void showDialog(ConfirmDialog dialog, FragmentActivity activity) {
        // The class name serves as the fragment tag, so every instance shares the same tag.
        dialog.show(activity.getSupportFragmentManager(), ConfirmDialog.class.getName());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // which is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, which tells the
                // listener which button was pressed.
                if (dialogListener != null)
                    dialogListener.onOptionSelected(which);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"));
        String positive = args.getString("positive");
        String negative = args.getString("negative");
        // A null or empty text adds no button; if both are empty, the dialog has no buttons.
        if (positive != null && !positive.isEmpty())
            builder.setPositiveButton(positive, click);
        if (negative != null && !negative.isEmpty())
            builder.setNegativeButton(negative, click);
        return builder.create();
    }
}
