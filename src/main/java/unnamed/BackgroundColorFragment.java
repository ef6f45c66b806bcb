/*
 * Shows a palette of background colors and passes user actions to an EditorCallback. onCreateView
 * inflates the layout and looks up the views. onViewCreated wires the click handlers and fills the
 * RecyclerView with ColorConstants.BACKGROUND_COLORS through a ColorPaletteAdapter. A picked color
 * travels through BackgroundColorListener to backgroundListener, while onClick handles the picker
 * button and, outside portrait, the cancel button.
 */
package unnamed;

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

public final class BackgroundColorFragment extends Fragment implements View.OnClickListener {
    /**
     * Set from outside and may stay null, so every use checks it first. BackgroundColorListener
     * reads it at selection time, so a callback set after the view is built still receives colors.
     */
    public EditorCallback backgroundListener;

    private RecyclerView colorRecycler;
    private ImageView colorPickerButton;
    private ImageView cancelButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.background_color_fragment, container, false);

        colorRecycler = (RecyclerView) view.findViewById(R.id.listAllFont);
        colorPickerButton = (ImageView) view.findViewById(R.id.btnColorPicker);

        int orientation = getResources().getConfiguration().orientation;
        // The cancel button is looked up only when not in portrait, so cancelButton stays null in
        // portrait. onViewCreated must apply the same orientation test before touching it.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        } else {
            cancelButton = (ImageView) view.findViewById(R.id.btnCancel);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        } else {
            cancelButton.setOnClickListener(this);
        }
        colorPickerButton.setOnClickListener(this);

        // The adapter reports a picked color to BackgroundColorListener, which holds this fragment
        // so it can reach backgroundListener.
        ColorPaletteAdapter paletteAdapter = new ColorPaletteAdapter(getActivity(), new BackgroundColorListener(this), ContextCompat.getColor(getActivity(), android.R.color.transparent), ContextCompat.getColor(getActivity(),R.color.color_dark));
        paletteAdapter.setColors(ColorConstants.BACKGROUND_COLORS);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Portrait gives a horizontal strip of swatches; any other orientation gives a vertical
        // list.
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
            case R.id.btnCancel:
                FragmentManager fragmentManager = getFragmentManager();
                // Cancel pops the top entry of this fragment's manager back stack at once when
                // there is one; with an empty back stack nothing visible happens.
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStackImmediate();
                } else {
                    int backStackCount = getChildFragmentManager().getBackStackEntryCount();
                    new StringBuilder("Back Stack Entry Count : ").append(backStackCount);
                }
                break;
            case R.id.btnColorPicker:
                // Without a callback the picker button does nothing.
                if (backgroundListener != null) {
                    backgroundListener.showColorPicker();
                }
                break;
        }
    }
}
