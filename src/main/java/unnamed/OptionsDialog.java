/*
 * Shows a titled list of strings as an AlertDialog and reports the tapped index. newInstance
 * stores the items and title in the fragment arguments, and onCreateDialog rebuilds the list from
 * them. The listener is set separately, after newInstance and before the user taps.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

/**
 * A titled list of options; the index of the chosen one goes to the DialogClickListener.
 */
public class OptionsDialog extends DialogFragment {

    /**
     * Not kept in the arguments, so a dialog recreated by the framework has no listener until
     * setOptionListener is called again. Until then, taps only close the dialog.
     */
    private DialogClickListener optionListener;

    /**
     * Items and title go into the arguments Bundle so they survive the fragment being recreated.
     */
    public static OptionsDialog newInstance(ArrayList<String> items, String title) {
        OptionsDialog dialog = new OptionsDialog();
        Bundle args = new Bundle();
        args.putStringArrayList("items", items);
        args.putString("title", title);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOptionListener(DialogClickListener listener) {
        this.optionListener = listener;
    }

    public static void showDialog(OptionsDialog dialog, FragmentActivity activity) {
        // Uses the class name as the fragment tag.
        dialog.show(activity.getSupportFragmentManager(), OptionsDialog.class.getName());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<String> items = getArguments().getStringArrayList("items");
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // which is the position in the items list, for example 0 for the first
                        // string.
                        if (optionListener != null)
                            optionListener.onOptionSelected(which);
                    }
                })
                .create();
    }
}
