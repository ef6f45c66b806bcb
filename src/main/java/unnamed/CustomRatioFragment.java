/*
 * Lists the custom canvas sizes read from the custom_ratio.json asset and, when one is tapped,
 * builds a blank design card of that size and opens an editor on it. onCreateView finds the
 * AutofitRecyclerView, and onViewCreated parses the asset with Gson into CustomRatioItem entries
 * and hands them to a CustomRatioAdapter whose click listener is this fragment. The Object
 * overload of onItemClick turns the tapped item into a Card and puts it into a Bundle under
 * "json_obj" with re_edit_id -1 and is_custom_design 1. That Bundle is nested under the "bundle"
 * extra of the editor Intent.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.nra.biodatamaker.R;
import com.ui.activity.EditorActivity;
import com.ui.activity.LandScapEditorActivity;
import com.ui.view.AutofitRecyclerView;

import java.util.ArrayList;

public final class CustomRatioFragment extends BaseFragment implements ItemClickListener {
	private final String TAG = CustomRatioFragment.class.getSimpleName();
	private AutofitRecyclerView listAllCustomRatio;
	private CustomRatioAdapter customRatioAdapter;

	public CustomRatioFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.drawer_custom_ratio);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_custom_ratio, container, false);
		listAllCustomRatio = (AutofitRecyclerView) view.findViewById(R.id.listAllCustomRatio);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FragmentActivity activity = getActivity();
		ImageLoaderImpl imageLoader = new ImageLoaderImpl(getActivity());
		Gson gson = new Gson();
		String jsonText = AssetReader.readFromAssets(getActivity(), "custom_ratio.json");
		CustomRatioList customRatioList = gson.fromJson(jsonText, CustomRatioList.class);
		ArrayList<CustomRatioItem> customRatioItemList = customRatioList.getCustomRatio();
		customRatioAdapter = new CustomRatioAdapter(activity, imageLoader, customRatioItemList);
		// Registering this fragment on the adapter's public listener field is what connects list
		// taps to the onItemClick overloads below.
		customRatioAdapter.itemClickListener = this;
		listAllCustomRatio.setAdapter(customRatioAdapter);
	}

	/**
	 * Empty; of all the click callbacks here, only the Object overload acts on a tap.
	 */
	public void onItemClick(int pos, Bundle args) {

	}

	@Override
	public void onItemClick(int pos, Object object) {
		int orientation;
		CustomRatioItem customRatioItem = (CustomRatioItem) object;
		if (customRatioItem != null) {
			// The new card starts blank, with offline and free flags set to 1, a fixed background
			// colour, an empty frame and empty text, image-sticker and sticker lists, so the
			// editor gets every layer present but empty.
			Card card = new Card();
			// intValue drops any fraction of the stored size, so 1080.6 becomes 1080.
			card.setWidth(customRatioItem.getWidth().intValue());
			card.setHeight(customRatioItem.getHeight().intValue());
			card.setIsOffline(1);
			card.setIsFree(1);
			BackgroundJson backgroundJson = new BackgroundJson();
			backgroundJson.setBackgroundColor("#afa8b8");
			card.setBackgroundJson(backgroundJson);
			card.setFrameJson(new FrameJson());
			card.setTextJson(new ArrayList<>());
			card.setImageStickerJson(new ArrayList<>());
			card.setStickerJson(new ArrayList<>());
			// Portrait when the width does not exceed the height
			if (card.getWidth() - card.getHeight() <= 0.0f) {
				orientation = AppConstants.ORIENTATION_PORTRAIT;
			} else {
				orientation = 0;
			}
			FragmentActivity activity = getActivity();
			// getActivity() is null when the fragment is detached, and then the tap is ignored.
			if (activity != null) {
				// A 600 x 800 card gives a difference of -200 and the portrait value, so
				// EditorActivity opens; 1200 x 628 gives 572 and orientation 0, so
				// LandScapEditorActivity opens. Both get the same extras.
				if (orientation == AppConstants.ORIENTATION_PORTRAIT) {
					Intent intent = new Intent(activity, EditorActivity.class);
					Bundle args = new Bundle();
					args.putInt("orientation", orientation);
					args.putInt("re_edit_id", -1);
					args.putInt("is_custom_design", 1);
					args.putSerializable("json_obj", card);
					intent.putExtra("bundle", args);
					startActivity(intent);
				} else {
					Intent intent = new Intent(activity, LandScapEditorActivity.class);
					Bundle args = new Bundle();
					args.putInt("orientation", orientation);
					args.putInt("re_edit_id", -1);
					args.putInt("is_custom_design", 1);
					args.putSerializable("json_obj", card);
					intent.putExtra("bundle", args);
					startActivity(intent);
				}
			}
		}
	}


	@Override
	public void onItemClick(int position, String item) {

	}

	@Override
	public void onItemClick(View view, int position) {

	}

	@Override
	public void onItemChecked(int position, Boolean checked) {

	}
}
