/*
 * Shows a vertical list of design cards for one catalog tab and routes a tap either to a purchase
 * screen or to the host activity, which opens the card. onCreate fills cardList from the
 * arguments. The featured tab takes every saved image from CatalogDao, falling back to offline
 * category JSON; any other tab takes that catalog's saved images followed by the image list in the
 * bg_image_res JSON. setUserVisibleHint reloads the featured list whenever the tab becomes
 * visible, and onViewCreated binds cardList to a BgImageAdapter. openEditor launches EditActivity
 * with a card's data and this tab's orientation.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.nra.biodatamaker.R;
import com.ui.activity.BaseFragmentActivity;
import com.ui.activity.BusinessCardMainActivity;
import com.ui.activity.EditActivity;

import java.util.ArrayList;
import java.util.List;

public final class SampleImageListFragment extends Fragment {

    /**
     * Filled in onCreate and refreshed in setUserVisibleHint, always by clearing and refilling
     * this one instance; onViewCreated passes this instance to the adapter, which
     * notifyDataSetChanged then redraws.
     */
    private ArrayList<Card> cardList = new ArrayList<>();
    private RecyclerView recyclerView;
    private BgImageAdapter adapter;
    private String bgImageRes;
    private int orientation = AppConstants.DEFAULT_ORIENTATION;
    private int catalogId;
    /**
     * onCreate takes the featured path for any non-zero value, but setUserVisibleHint refreshes
     * only for exactly 1, so a value of 2 loads once and never reloads.
     */
    private int isFeatured;
    /**
     * Public and set on every card click before the purchase check, so it holds the last tapped
     * card even when the purchase screen was shown instead.
     */
    public Card selectedCard;
    private DatabaseHelper databaseHelper;
    private CatalogDao catalogDao;
    private CatalogStore offlineDao;

    public SampleImageListFragment() {
        // Required empty public constructor
    }

    /**
     * bgImageRes is JSON for an ImageListHolder and is parsed only when isFeatured is 0.
     */
    public static SampleImageListFragment newInstance(String bgImageRes, int orientation, int catalogId, int isFeatured) {
        SampleImageListFragment fragment = new SampleImageListFragment();
        Bundle args = new Bundle();
        args.putString("bg_image_res", bgImageRes);
        args.putInt("orientation", orientation);
        args.putInt("catalog_id", catalogId);
        args.putInt("is_featured", isFeatured);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DAOs are created before the arguments are read because both list-building paths
        // below query them.
        databaseHelper = new DatabaseHelper(getActivity());
        catalogDao = new CatalogDao(getActivity());
        offlineDao = new CatalogStore(getActivity());
        Bundle bundle = getArguments();
        if (bundle != null) {
            Gson gson = new Gson();
            bgImageRes = bundle.getString("bg_image_res");
            orientation = bundle.getInt("orientation", AppConstants.DEFAULT_ORIENTATION);
            catalogId = bundle.getInt("catalog_id");
            isFeatured = bundle.getInt("is_featured");
            // cleared not save previous list to avoid repetition
            cardList.clear();
            if (isFeatured != 0) {
                // Load the saved designs from the DB
                List<CatalogImage> catalogImageList = catalogDao.getAllImages();
                for (CatalogImage catalogImage : catalogImageList) {
                    Card card = new Card(catalogImage.jsonId, catalogImage.sampleImage, catalogImage.isFree, catalogImage.width, catalogImage.height);
                    cardList.add(card);
                }
                // The offline fallback is used only when the database has no saved images;
                // loadOfflineImageList always returns a holder with a list, possibly empty.
                if (cardList != null && cardList.size() == 0) {
                    // Fall back to the offline images
                    ImageListHolder imageListHolder = loadOfflineImageList();
                    cardList.addAll(imageListHolder.getImageList());
                }
            } else {
                // Load the designs of this catalog from the DB before the other sample data
                List<CatalogImage> listByCatId = catalogDao.getImagesByCatalogId(catalogId);
                for (CatalogImage catalogImage : listByCatId) {
                    Card card = new Card(catalogImage.jsonId, catalogImage.sampleImage, catalogImage.isFree, catalogImage.width, catalogImage.height);
                    cardList.add(card);
                }
                // Gson returns null for a null or empty string, so a missing bg_image_res leaves
                // only the database cards, which always come before the JSON ones.
                ImageListHolder bgImgList = gson.fromJson(bgImageRes, ImageListHolder.class);
                if (bgImgList != null && bgImgList.getImageList() != null && bgImgList.getImageList().size() > 0) {
                    cardList.addAll(bgImgList.getImageList());
                }
            }

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        new StringBuilder("isVisibleToUser : ").append(isVisibleToUser).append("\tis_featured : ").append(isFeatured);
        // Only the featured tab, with isFeatured exactly 1, refreshes, and only when it becomes
        // visible. This callback can arrive before onCreate, so catalogDao may still be null
        // below.
        if (isVisibleToUser && isFeatured == 1) {
            // Reload the list from the DB
            ArrayList<Card> storedCards = new ArrayList<>();
            // Create the DAO if it is missing
            if (catalogDao == null) {
                catalogDao = new CatalogDao(getActivity());
            }
            List<CatalogImage> catalogImageList = catalogDao.getAllImages();
            for (CatalogImage catalogImage : catalogImageList) {
                Card card = new Card(catalogImage.jsonId, catalogImage.sampleImage, catalogImage.isFree, catalogImage.width, catalogImage.height);
                storedCards.add(card);
            }
            // An empty query result keeps the current list, so cards from the offline fallback
            // stay on screen instead of being wiped.
            if (storedCards.size() > 0) {
                cardList.clear();
                cardList.addAll(storedCards);
                // Before onViewCreated there is no adapter; the list is still updated and is shown
                // once the adapter is built from it.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sample_img_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.listAllImgByCat);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new BgImageAdapter(getActivity(), new ImageLoaderImpl(getActivity().getApplicationContext()), cardList);
        recyclerView.setAdapter(adapter);
        adapter.itemClickListener = new ItemClickListener() {

            @Override
            public void onItemClick(int position, Object item) {
                try {
                    // The instanceof test also rejects null. Any exception in this handler,
                    // including a host activity that is not a BusinessCardMainActivity, is printed
                    // and swallowed.
                    if (item != null && item instanceof Card) {
                        Card clickedCard = (Card) item;

                        if (clickedCard != null) {
                            selectedCard = clickedCard;
                            // A card with isFree 0 is locked until purchase: a paid card tapped by
                            // a non-subscriber opens PurchaseAppFragment inside
                            // BaseFragmentActivity and nothing else happens.
                            if (clickedCard.getIsFree() == 0 && !SessionManager.getInstance().isPurchased()) {
                                // Not allowed to access goto subscription page
                                Intent intent = new Intent(getActivity(), BaseFragmentActivity.class);
                                PurchaseAppFragment purchaseAppFragment = new PurchaseAppFragment();
                                intent.putExtra("EXTRA_FRAGMENT_SIGNUP", purchaseAppFragment);
                                startActivity(intent);
                            } else {
                                BusinessCardMainActivity mainActivity = (BusinessCardMainActivity) getActivity();
                                if (SessionManager.getInstance().isPurchased()) {
                                    // No ad is loaded because user is in subscription mode
                                    mainActivity.openSelectedCard();
                                } else if (mainActivity.interstitialAd != null && mainActivity.interstitialAd.isLoaded()) {
                                    // User is not in subscription mode, so display the loaded ad
                                    mainActivity.interstitialAd.show();
                                } else {
                                    // No ad is ready, so start loading one for a later click and
                                    // open the card straight away.
                                    mainActivity.loadInterstitialAd();
                                    mainActivity.openSelectedCard();
                                }

                            }
                        }


                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onItemChecked(int position, Boolean isChecked) {

            }

            @Override
            public void onItemClick(int position, String item) {

            }

            @Override
            public void onItemClick(View view, int position) {

            }
        };
    }

    /**
     * Values go straight into the Intent extras rather than a nested Bundle, with orientation
     * taken from this fragment's arguments; a detached fragment does nothing, and any exception is
     * printed.
     */
    public void openEditor(final int isOffline, final int jsonId, String jsonObj, String sampleImg) {
        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, EditActivity.class);
                intent.putExtra("orientation", orientation);
                intent.putExtra("json_obj", jsonObj);
                intent.putExtra("is_offline", isOffline);
                intent.putExtra("json_id", jsonId);
                intent.putExtra("sample_img", sampleImg);
                startActivity(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Gathers the images of every category marked offline in CatalogStore into one holder. The
     * result always has a list, which is empty when the store is absent or has no offline
     * categories; two offline categories holding 3 and 4 images give 7 cards in category order.
     */
    private ImageListHolder loadOfflineImageList() {
        ImageListHolder imageListHolder = new ImageListHolder();
        ArrayList<Card> offlineCards = new ArrayList<>();
        Gson gson = new Gson();
        ArrayList<CatalogItem> offlineList = new ArrayList<>();
        if (offlineDao != null) {
            offlineList.clear();
            offlineList.addAll(offlineDao.getAllCategories());
        }
        for (CatalogItem category : offlineList) {
            // The null check comes first because getIs_offline is boxed, and comparing a null with
            // 1 would throw on unboxing.
            if (category.getIs_offline() != null && category.getIs_offline() == 1) {
                String json = category.getOffline_json();
                ImageListHolder categoryImages = gson.fromJson(json, ImageListHolder.class);
                // A null or empty JSON, or one without an image list, adds nothing.
                if (categoryImages != null && categoryImages.getImageList() != null) {
                    offlineCards.addAll(categoryImages.getImageList());
                }
            }

        }
        imageListHolder.setImageList(offlineCards);
        return imageListHolder;
    }

}
