/*
 * Shows the saved cards in a vertical list, lets the user delete one after a confirmation dialog,
 * and opens a card in EditActivity. Users who have not purchased see an interstitial ad first. The
 * list cards always starts with a null entry ahead of the cards read from CardStore. onCreate,
 * onResume and a delayed task from setUserVisibleHint all rebuild it the same way, and the adapter
 * holds that same list object, so a refresh means refilling it in place and notifying. A click
 * stores the card in selectedCard, and openCard reads that field either at once or when the ad
 * closes.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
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
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.nra.biodatamaker.R;
import com.ui.activity.BaseFragmentActivity;
import com.ui.activity.EditActivity;

import java.util.ArrayList;

public final class CardListFragment extends Fragment {
    /**
     * Value of getIsOffline that marks an offline card; openCard passes it on as the is_offline
     * extra.
     */
    private final int offlineType = 1;
    private final int onlineType = 2;
    CardStore cardStore;
    CardAdapter adapter;
    private RecyclerView imageList;
    /**
     * Held by reference by CardAdapter, so it is cleared and refilled in place rather than
     * replaced; index 0 is always null after a rebuild.
     */
    ArrayList<Card> cards = new ArrayList<>();
    RelativeLayout emptyView;
    /**
     * Sent unchanged as the orientation extra; nothing here changes it.
     */
    private int orientation = AppConstants.DEFAULT_ORIENTATION;
    private AdRequests adHelper;
    /**
     * Stays null for purchased users, which turns loadAd into a no-op and keeps the click path off
     * the ad branch.
     */
    InterstitialAd interstitialAd;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adHelper = new AdRequests(getActivity());
        // The list is filled before any view exists; the adapter built in onViewCreated sees these
        // entries because it gets this same list.
        cardStore = new CardStore(getActivity());

        if (cardStore != null) {
            cards.clear();
            cards.add(null);
            cards.addAll(cardStore.getCards());
        }
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sample_img_list, container, false);
        imageList = (RecyclerView) view.findViewById(R.id.listAllImgByCat);
        emptyView = (RelativeLayout) view.findViewById(R.id.emptyView);
        return view;
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The reload runs 2000 ms later on the calling thread's looper, whenever the hint changes
        // in either direction. By then the adapter or empty view may still be null, hence the
        // checks, and any failure is only printed.
        new Handler().postDelayed(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public final void run() {
                try {

                    if (cardStore != null) {
                        cards.clear();
                        cards.add(null);
                        cards.addAll(cardStore.getCards());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (emptyView != null) {
                            // Size 1 means only the null entry is present, so there is no saved
                            // card to show.
                            emptyView.setVisibility(cards.size() <= 1 ? View.VISIBLE : View.GONE);
                        }
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }, 2000L);
    }

    @Override
    public final void onResume() {
        super.onResume();

        try {

            // Rereads the store on every resume so cards saved or removed elsewhere appear; errors
            // are only printed, even if the list was already cleared.
            if (cardStore != null) {
                cards.clear();
                cards.add(null);
                cards.addAll(cardStore.getCards());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (emptyView != null) {
                    emptyView.setVisibility(cards.size() <= 1 ? View.VISIBLE : View.GONE);
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }

    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity());
        imageList.setLayoutManager(layoutManager);

        // The adapter gets the same cards list, so later in-place changes show after a notify
        // call.
        adapter = new CardAdapter(getActivity(), new ImageLoaderImpl(getActivity()), cards);
        imageList.setAdapter(adapter);
        adapter.itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int position, String imagePath) {
            }

            @Override
            public void onItemClick(View v, int position) {
                CustomRatioFragment fragment = new CustomRatioFragment();
                Intent intent = new Intent(getActivity(), BaseFragmentActivity.class);
                intent.putExtra("EXTRA_FRAGMENT_SIGNUP", fragment);
                startActivity(intent);
            }

            @Override
            public void onItemChecked(final int pos, final Boolean isChecked) {
                try {
                    ConfirmDialog alert = ConfirmDialog.newInstance("Alert!!", "Are you sure you want to delete this card? ", "Yes", "No");
                    alert.setDialogListener(new DialogClickListener() {
                        @Override
                        public void onOptionSelected(int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                try {
                                    // The null entry is never deleted. For a real card the store
                                    // entry is removed by its re-edit id first, then the list item
                                    // at pos, and the empty view is updated from the new size.
                                    if (cards.get(pos) != null) {
                                        Card card = cards.get(pos);
                                        cardStore.removeCard(card.getReEdit_Id());
                                        cards.remove(pos);
                                        adapter.notifyDataSetChanged();
                                        if (cards.size() <= 1) {
                                            emptyView.setVisibility(View.VISIBLE);
                                        } else {
                                            emptyView.setVisibility(View.GONE);
                                        }
                                    }
                                } catch (Throwable th) {
                                    th.printStackTrace();
                                }
                            }
                        }
                    });
                    // The dialog is shown only while the fragment is attached to an activity.
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        ConfirmDialog.showDialog(alert, activity);
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }

            /** Opening edit activity */
            @Override
            public void onItemClick(int pos, Object item) {
                try {
                    if (item != null && item instanceof Card) {
                        new StringBuilder("Card Click -> ").append(item.toString());
                        Card card = (Card) item;
                        if (card != null) {
                            // Kept in a field because when an ad is shown, the card is opened
                            // later from onAdClosed rather than here.
                            selectedCard = card;
                            if (SessionManager.getInstance().isPurchased()) {
                                openCard();
                            } else {
                                // With a loaded ad, opening waits until the ad is closed. Without
                                // one, a new ad load is started and the card opens at once, so a
                                // missing ad never blocks editing.
                                if (interstitialAd != null && interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                } else {

                                    loadAd();
                                    openCard();
                                }
                            }
                        }
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        };

        // The null "create new" tile is always first, so one entry means no saved card.
        if (cards.size() <= 1) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // Purchased users get no interstitial; the ad is created, its unit id set and its first
        // load started before the listener is attached.
        if (!SessionManager.getInstance().isPurchased()) {
            // Create the interstitial.
            interstitialAd = new InterstitialAd(getActivity());
            interstitialAd.setAdUnitId(getString(R.string.interstitial_ad1_card_click));
            loadAd();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Starts loading the next ad, then opens the card chosen before this ad was
                    // shown.
                    loadAd();
                    openCard();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
        }
    }


    final void loadAd() {
        if (interstitialAd != null) {
            interstitialAd.loadAd(AdRequests.createAdRequest());
        }
    }

    Card selectedCard;

    /**
     * Picks the extras by card kind. An offline card gets is_offline 1, json id 0, the card as
     * Gson JSON and its re-edit id, or -1 if null. Any other card with a null or -1 re-edit id
     * gets only its template json id and empty JSON. Otherwise it gets json id 0, the card JSON
     * and its re-edit id; for example, a saved online card with re-edit id 7 opens with re_edit_id
     * 7 and is_offline 0.
     */
    public final void openCard() {
        if (selectedCard != null) {
            if (selectedCard.getIsOffline() == offlineType) {
                startEditActivity(offlineType, 0, new Gson().toJson(selectedCard, Card.class),
                        selectedCard.getSampleImg(),
                        selectedCard.getReEdit_Id() != null ? selectedCard.getReEdit_Id() : -1);
            } else {
                if (selectedCard.getReEdit_Id() == null || selectedCard.getReEdit_Id() == -1) {
                    startEditActivity(0, selectedCard.getJsonId(), "", selectedCard.getSampleImg(), -1);
                } else {
                    startEditActivity(0, 0, new Gson().toJson(selectedCard, Card.class),
                            selectedCard.getSampleImg(), selectedCard.getReEdit_Id());
                }
            }
        }
    }

    /**
     * @param isOffLine 1 for offline, 0 otherwise
     * @param jsonObj   - Template json object
     * @param jsonId    - Template id
     */
    private void startEditActivity(int isOffLine, int jsonId, String jsonObj, String sampleImg, int reEditId) {
        // Nothing starts when the fragment is no longer attached.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, EditActivity.class);
            intent.putExtra("orientation", orientation);
            intent.putExtra("json_obj", jsonObj);
            intent.putExtra("is_offline", isOffLine);
            intent.putExtra("json_id", jsonId);
            intent.putExtra("sample_img", sampleImg);
            intent.putExtra("re_edit_id", reEditId);
            startActivity(intent);
        }
    }
}
