package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nra.biodatamaker.R;

/**
 * Holds a single edit button that forwards taps to editorListener. The listener is package-private
 * and is set by the code that creates this fragment.
 */
public final class TextEditFragment extends Fragment implements View.OnClickListener {

    /**
     * This member variables provide the instances across the Fragment.
     */
    EditorCallback editorListener;
    // This member variables to provide the options to the text transform.
    private ImageView editTextButton;

    /**
     * This overridden method to be called when the fragment is created.
     *
     * @param savedInstanceState {@link Bundle} Bundle to provide the data back
     *                           of the saved state of this fragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    /**
     * This overridden method to instantiate the Fragment layout and also to handle the
     * views clicks and also to initialize the instances of the Views.
     *
     * @param inflater           {@link LayoutInflater} to instantiate the Fragment layout.
     * @param container          {@link ViewGroup} to set for the Fragment layout
     *                           inherits the layout param from the container.
     * @param savedInstanceState {@link Bundle} Bundle to provide the data back
     *                           of the saved state of this fragment.
     * @return {@link View} The layout view of Text Edit Fragment.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Instantiate the layout for this fragment.
        View _view = inflater.inflate(R.layout.text_edit_fragment, container, false);
        // Initialize the instance of the Views.
        this.editTextButton = _view.findViewById(R.id.btnEditText);
        return _view;
    }

    /**
     * This overridden method to be called immediately when this fragment's layout has been instantiated,
     * to register the click listener of the edit button.
     *
     * @param view               {@link View} The layout view of Fragment.
     * @param savedInstanceState {@link Bundle} Bundle to provide the data back
     *                           of the saved state of this fragment.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The only view with a click listener here is the edit button.
        this.editTextButton.setOnClickListener(this);
    }

    /**
     * This overridden method to handle all the click events that registered
     * for the view in the current Fragment. This may also used to initiate the
     * callback method of the parent Fragment.
     *
     * @param view {@link View} Current view that triggered the click event.
     */
    @Override
    public void onClick(View view) {
        // A tap does nothing when no listener is set, and any other view id is ignored.
        switch (view.getId()) {
            case R.id.btnEditText: {
                if (editorListener != null) {
                    editorListener.onStickerEditRequested();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

}
// Eof.
