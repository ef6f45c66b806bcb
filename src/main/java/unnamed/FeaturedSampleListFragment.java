/*
 * Loads sample cards into one shared list and shows them through BgImageAdapter in a vertical
 * list. onCreate fills sampleCards from CatalogDao and, only when that yields nothing, from the
 * offline JSON of the stored categories. onViewCreated hands the same list object to the adapter,
 * and setUserVisibleHint reloads from CatalogDao when the page becomes visible, replacing the list
 * only if the store returned something. Taps go to a CardClickListener built on this fragment, and
 * openEditActivity starts the editor with a card's data.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.ui.activity.EditActivity;

import java.util.ArrayList;

/**
 * Shows the sample cards stored in CatalogDao. If that store is empty, it falls back to cards
 * embedded in offline categories.
 */
public final class FeaturedSampleListFragment extends Fragment {
    /**
     * Public and not assigned anywhere in this class.
     */
    public Card selectedCard;
    private RecyclerView sampleRecycler;
    private BgImageAdapter sampleAdapter;
    /**
     * The one list instance shared with the adapter. It is only cleared and refilled, never
     * replaced, so the adapter always sees the current contents.
     */
    private ArrayList<Card> sampleCards = new ArrayList<>();
    private CatalogDao sampleCardDatabase;
    private CatalogStore categoryDatabase;
    /**
     * Never reassigned here, so every editor launch passes AppConstants.DEFAULT_ORIENTATION.
     */
    private int orientation = AppConstants.DEFAULT_ORIENTATION;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sampleCardDatabase = new CatalogDao(getActivity());
        categoryDatabase = new CatalogStore(getActivity());
        // Clearing first means a repeated onCreate on the same instance does not duplicate cards.
        sampleCards.clear();
        for (CatalogImage image : sampleCardDatabase.getAllImages()) {
            // Each stored image becomes a Card with the same five values, in the order CatalogDao
            // returns them.
            sampleCards.add(new Card(image.jsonId, image.sampleImage, image.isFree, image.jsonData, image.isOffline));
        }
        // Fall back to the offline JSON bundled with the stored categories
        if (sampleCards != null && sampleCards.size() == 0) {
            ArrayList<Card> list = sampleCards;
            ImageListHolder imageListHolder = new ImageListHolder();
            ArrayList<Card> offlineCards = new ArrayList<>();
            final Gson gson = new Gson();
            final ArrayList<CatalogItem> catalogItems = new ArrayList<>();
            if (categoryDatabase != null) {
                catalogItems.clear();
                catalogItems.addAll(categoryDatabase.getAllCategories());
            }
            for (CatalogItem item : catalogItems) {
                // Only categories whose is_offline is exactly 1 count. A null flag is skipped
                // before unboxing, which would otherwise throw.
                if (item.getIs_offline() != null && item.getIs_offline() == 1) {
                    // Each offline category carries a JSON image list, and all those lists are
                    // concatenated in store order.
                    // A null or empty JSON, or one without an image list, adds nothing.
                    ImageListHolder categoryImages = gson.fromJson(item.getOffline_json(), ImageListHolder.class);
                    if (categoryImages != null && categoryImages.getImageList() != null) {
                        offlineCards.addAll(categoryImages.getImageList());
                    }
                }
            }
            imageListHolder.setImageList(offlineCards);
            // The holder only carries offlineCards back out, so the result is the same as
            // appending offlineCards to sampleCards.
            list.addAll(imageListHolder.getImageList());
        }
    }

    @Override
    public final void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A zero delay posts the reload to this thread's message queue, so it runs after the
        // current call returns; new Handler() needs a Looper on the calling thread.
        new Handler().postDelayed(new Runnable() {
            @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void run() {
                try {
                    new StringBuilder("isVisibleToUser : ").append(isVisibleToUser);
                    if (isVisibleToUser) {
                        ArrayList<Card> storedCards = new ArrayList<>();
                        // This hint can arrive before onCreate has created the DAO, so the DAO is
                        // created here if it is missing.
                        if (sampleCardDatabase == null) {
                            sampleCardDatabase = new CatalogDao(getActivity());
                        }
                        for (CatalogImage image : sampleCardDatabase.getAllImages()) {
                            storedCards.add(new Card(image.jsonId, image.sampleImage, image.isFree, image.jsonData, image.isOffline));
                        }
                        // An empty store leaves the current list, including any offline fallback,
                        // in place. sampleCards is changed in place, then the adapter is told.
                        if (storedCards.size() > 0) {
                            sampleCards.clear();
                            sampleCards.addAll(storedCards);
                            if (sampleAdapter != null) {
                                sampleAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }, 0);

    }

    @Override
    @Nullable
    public final View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_sample_img_list, container, false);
        sampleRecycler = (RecyclerView) view.findViewById(R.id.listAllImgByCat);
        return view;
    }

    @Override
    public final void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // LinearLayoutManager is vertical by default.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        sampleRecycler.setLayoutManager(layoutManager);
        sampleAdapter = new BgImageAdapter(getActivity(), new ImageLoaderImpl(getActivity().getApplicationContext()), sampleCards);
        sampleRecycler.setAdapter(sampleAdapter);
        // Taps reach a CardClickListener built on this fragment.
        sampleAdapter.itemClickListener = new CardClickListener(this);
    }

    /**
     * Starts EditActivity with the card data and this fragment's orientation. The extra keys must
     * match what EditActivity reads.
     */
    public final void openEditActivity(final int isOffline, final int jsonId, final String jsonObj, final String sampleImg) {
        try {
            final FragmentActivity activity = getActivity();
            // A detached fragment has no activity, and then nothing is started.
            if (activity != null) {
                final Intent intent = new Intent(activity, EditActivity.class);
                intent.putExtra("orientation", orientation);
                intent.putExtra("json_obj", jsonObj);
                // is_offline and json_id are int extras, so the reader must use getIntExtra.
                intent.putExtra("is_offline", isOffline);
                intent.putExtra("json_id", jsonId);
                intent.putExtra("sample_img", sampleImg);
                startActivity(intent);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
