/*
 * Shows the background color palette for the editor, always wiring its cancel button and telling
 * the callback before it closes. Views are looked up in onCreateView and wired in onViewCreated. A
 * picked color goes through BackgroundColorNewListener to
 * backgroundListener.onBackgroundColorChanged, and onClick handles the picker and cancel buttons.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nra.biodatamaker.R;

public final class BackgroundColorFragmentNew extends Fragment implements View.OnClickListener {
    /**
     * Optional callback set from outside. It is null-checked before every use and read again at
     * each click or color selection.
     */
    public EditorCallback backgroundListener;

    private RecyclerView colorRecycler;
    private ImageView colorPickerButton;
    private ImageView cancelButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.background_color_fragment_new, container, false);

        // Cancel is looked up in every orientation, so onViewCreated binds it without an
        // orientation test. The layout must contain btnCancel, or the setOnClickListener call
        // there throws.
        cancelButton =  view.findViewById(R.id.btnCancel);
        colorRecycler =  view.findViewById(R.id.listAllFont);
        colorPickerButton =  view.findViewById(R.id.btnColorPicker);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cancelButton.setOnClickListener(this);
        colorPickerButton.setOnClickListener(this);

        // Swatch taps reach BackgroundColorNewListener, which holds this fragment to reach
        // backgroundListener.
        ColorPaletteAdapter paletteAdapter = new ColorPaletteAdapter(getActivity(), new BackgroundColorNewListener(this), ContextCompat.getColor(getActivity(), android.R.color.transparent), ContextCompat.getColor(getActivity(),R.color.color_dark));
        paletteAdapter.setColors(ColorConstants.BACKGROUND_COLORS);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Portrait lays the swatches out horizontally; other orientations lay them out vertically.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        } else {
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        }
        colorRecycler.setLayoutManager(linearLayoutManager);
        colorRecycler.setAdapter(paletteAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnColorPicker:
                if (backgroundListener != null) {
                    backgroundListener.showColorPicker();
                }
                break;
            case R.id.btnCancel:
            // Both cancel ids share one path. The callback is first told to clear its active
            // fragment, then this fragment's manager pops its top back stack entry at once if it
            // has any.
            case R.id.btnLandCancel:
                if (backgroundListener != null) {
                    backgroundListener.clearActiveFragment();
                }
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStackImmediate();
                } else {
                    int backStackCount = getChildFragmentManager().getBackStackEntryCount();
                    new StringBuilder("Back Stack Entry Count : ").append(backStackCount);
                }
                break;
        }
    }
}
