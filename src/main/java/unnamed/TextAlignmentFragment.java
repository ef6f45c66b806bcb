package unnamed;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nra.biodatamaker.R;

/**
 * Shows the three alignment buttons, plus a cancel button outside portrait. editorListener is
 * package-private and is set by the code that creates this fragment.
 */
public final class TextAlignmentFragment extends Fragment implements View.OnClickListener {

    /**
     * This member variables provide the instances across the Fragment.
     */
    EditorCallback editorListener;
    // This member variable to handle the click on the cancel button.
    private ImageView cancelButton;
    // This member variables to provide the options to the text transform.
    private ImageView leftAlignButton;
    private ImageView rightAlignButton;
    private ImageView centerAlignButton;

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
     * @return {@link View} The layout view of Text Alignment Fragment.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Instantiate the layout for this fragment.
        View _view = inflater.inflate(R.layout.text_alignment_fragment, container, false);
        // Initialize the instance of the Views.
        this.leftAlignButton = _view.findViewById(R.id.btnLeftAlignment);
        this.centerAlignButton = _view.findViewById(R.id.btnCenterAlignment);
        this.rightAlignButton = _view.findViewById(R.id.btnRightAlignment);
        // The cancel button is looked up only outside portrait; in portrait the field stays null.
        if (getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_PORTRAIT) {
            this.cancelButton = _view.findViewById(R.id.btnCancel);
        }
        return _view;
    }

    /**
     * This overridden method to be called immediately when this fragment's layout has been instantiated,
     * to register the click listeners of the Views.
     *
     * @param view               {@link View} The layout view of Fragment.
     * @param savedInstanceState {@link Bundle} Bundle to provide the data back
     *                           of the saved state of this fragment.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.leftAlignButton.setOnClickListener(this);
        this.centerAlignButton.setOnClickListener(this);
        this.rightAlignButton.setOnClickListener(this);
        // Must use the same test as onCreateView, so that the listener is never set on the null
        // field.
        if (getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_PORTRAIT) {
            this.cancelButton.setOnClickListener(this);
        }
    }

    /**
     * This overridden method to handle all the click events that registered
     * for the view in the current Fragment. This may also used to switch to
     * other Fragment or to initiate the callback method of the parent Fragment.
     *
     * @param view {@link View} Current view that triggered the click event.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Alignment codes passed on: 1 left, 2 center, 3 right. With no listener set, the taps
            // do nothing.
            case R.id.btnLeftAlignment: {
                if (editorListener != null) {
                    editorListener.onAlignmentChanged(1);
                }
                break;
            }
            case R.id.btnCenterAlignment: {
                if (editorListener != null) {
                    editorListener.onAlignmentChanged(2);
                }
                break;
            }
            case R.id.btnRightAlignment: {
                if (editorListener != null) {
                    editorListener.onAlignmentChanged(3);
                }
                break;
            }
            // Cancel only pops the top back-stack entry and does not call the listener. When the
            // back stack is empty, nothing happens.
            case R.id.btnCancel: {
                FragmentManager _fragmentManager = getFragmentManager();
                if (_fragmentManager.getBackStackEntryCount() > 0) {
                    _fragmentManager.popBackStackImmediate();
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
