/*
 * Shows one button that asks the editor to open the text colour picker.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nra.biodatamaker.R;

/**
 * The text panel's colour page: its button opens the colour picker, whose pick the editor applies
 * to the selected text (onTextColorChanged). editorListener is set by the code that creates this
 * fragment.
 */
public final class TextColorFragment extends Fragment implements View.OnClickListener {

    /**
     * If the creator does not set it, it stays null and clicks do nothing.
     */
    EditorCallback editorListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.text_color_fragment, container, false);
        // Only this button is wired, so onClick needs no id check.
        view.findViewById(R.id.btnColorPicker).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (editorListener != null) {
            editorListener.openTextColorPicker();
        }
    }
}
