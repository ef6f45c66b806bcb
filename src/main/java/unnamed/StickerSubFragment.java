package unnamed;

import android.content.Context;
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

import java.util.ArrayList;

/**
 * Description: File contains the add to gallery and cancel buttons of the
 * sticker screen.
 *
 * @see Fragment
 * @see View.OnClickListener
 */

public final class StickerSubFragment extends Fragment implements View.OnClickListener {

    /*
     * This member variables provide the instances across the Fragment.
     */
    public EditorCallback editorListener;
    private ArrayList<CatalogItem> stickers = new ArrayList<>();
    private int selectedIndex = 1;
    // This member variable to handle the click on the cancel button.
    private ImageView cancelButton;
    private ImageView landCancelButton;
    // This member variable to handle the click on the add button.
    private ImageView addToGalleryButton;

    /**
     * This overridden method to be called when the Fragment is attached.
     *
     * @param context {@link Context} provides the handler to interact with the
     *                UI and also provides communication with the application thread.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * This overridden method to be called when the Fragment is created.
     *
     * @param savedInstanceState {@link Bundle} Bundle to provide the data back
     *                           of the saved state of this fragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
     * @return {@link View} The layout view of Fragment Main.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Instantiate the layout for this fragment.
        View _view = inflater.inflate(R.layout.sticker_fragment_main_sub, container, false);
        // Initialize the instance of the Views.
        this.addToGalleryButton = (ImageView) _view.findViewById(R.id.btnAddToGallery);
        // Only the button for the current orientation is looked up; the other field stays null.
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            this.cancelButton = (ImageView) _view.findViewById(R.id.btnCancel);
        } else {
            this.landCancelButton = (ImageView) _view.findViewById(R.id.btnLandCancel);
        }
        return _view;
    }

    /**
     * This overridden method to be called immediately when this fragment's
     * layout has been instantiated. This method used to register the click
     * listeners of the Views.
     *
     * @param view               {@link View} The layout view of Fragment.
     * @param savedInstanceState {@link Bundle} Bundle to provide the data back
     *                           of the saved state of this fragment.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.addToGalleryButton.setOnClickListener(this);
        // Must use the same orientation test as onCreateView, so that the listener is never set on
        // the null button.
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            this.cancelButton.setOnClickListener(this);
        } else {
            this.landCancelButton.setOnClickListener(this);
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
            case R.id.btnAddToGallery: {
                // With no listener set, the tap is ignored.
                if(editorListener != null) {
                    this.editorListener.startEditing();
                }
                break;
            }
            case R.id.btnLandCancel:
            // Both cancel ids share one path: the listener is told first, then the top back-stack
            // entry is popped at once.
            case R.id.btnCancel: {
                if (editorListener != null) {
                    this.editorListener.clearActiveFragment();
                }
                // Reached only from a click, so the fragment is attached. When the back stack is
                // empty, nothing is popped.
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
