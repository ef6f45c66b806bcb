/*
 * Builds a screen with an add-to-gallery button and one cancel button chosen by the current
 * orientation, and turns their clicks into calls on an EditorCallback. onCreateView looks up only
 * the cancel button for the current orientation, and onViewCreated repeats the same orientation
 * test to attach the click handler, so the two methods must stay in step. A cancel click tells the
 * listener to clear its active fragment and then pops this fragment's back stack entry if there is
 * one.
 */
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

public final class CameraFragment extends Fragment implements View.OnClickListener {


    /**
     * Assigned from outside; while it is null, add-to-gallery clicks do nothing and cancel clicks
     * only pop the back stack.
     */
    public EditorCallback listener;
    private ImageView addToGalleryButton;
    private ArrayList<CatalogItem> items = new ArrayList<>();
    private int mode = 1;
    private ImageView cancelButton;
    private ImageView landCancelButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.camera_fragment_main, container, false);

        addToGalleryButton = view.findViewById((R.id.btnAddToGallery));

        int orientation = getResources().getConfiguration().orientation;

        // Only one of the two cancel fields is filled here; the other stays null for this view's
        // lifetime, and onViewCreated relies on the same test to avoid touching it.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            cancelButton = view.findViewById(R.id.btnCancel);
        } else {
            landCancelButton = view.findViewById(R.id.btnLandCancel);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addToGalleryButton.setOnClickListener(this);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            cancelButton.setOnClickListener(this);
        } else {
            landCancelButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAddToGallery:
                if (listener != null) {
                    listener.startEditing();
                }
                break;
            case R.id.btnLandCancel:
            case R.id.btnCancel:
                if (listener != null) {
                    listener.clearActiveFragment();
                }

                // The listener is told first, then the pop runs; popBackStackImmediate finishes
                // the pop before onClick returns, and with no entries nothing is popped.
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStackImmediate();
                } else {
                    new StringBuilder("Back Stack Entry Count : ").append(getChildFragmentManager().getBackStackEntryCount());
                }
                break;
        }
    }
}
