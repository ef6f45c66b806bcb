/*
 * Shows the saved draft cards from CardStore in a vertical list. The user can delete a card after
 * a confirmation dialog, or tap a card to open it in EditActivity. The cards list is filled once
 * in onCreate and handed to BgImageAdapter. Deletes remove an entry from that list and then notify
 * the adapter of that single position. A tap stores the card in selectedCard and calls showAd. If
 * the user has not purchased, an interstitial may be shown first, and gotoEditScreen then runs
 * from onAdClosed; otherwise gotoEditScreen runs at once. emptyView is shown whenever cards is
 * empty.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.nra.biodatamaker.R;
import com.ui.activity.EditActivity;

import java.util.ArrayList;

/**
 * Card List screen
 */
public final class MyCollectionFragment extends BaseFragment implements Callback {
    public static final String TAG = "MyCollectionFragment";
    private ProgressDialog progress;

    /**
     * Created in onCreate but used only in onViewCreated, and only for users who have not
     * purchased, to attach the banner.
     */
    private AdRequests advertiseHandler;
    /**
     * Data for the adapter, so its indexes must match adapter positions; it is filled in onCreate
     * and shrinks by one entry on each confirmed delete.
     */
    ArrayList<Card> cards = new ArrayList<Card>();
    private RecyclerView listBgImg;
    BgImageAdapter bgImageAdapter;
    private AdView mAdView;
    CardStore cardStore;
    /**
     * Stays null for users who had purchased when the view was built; loadInterstitialAd and
     * showAd check for null before using it.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Set before showAd runs, so that gotoEditScreen can read the card either at once or later,
     * when the interstitial is closed.
     */
    Card selectedCard;
    RelativeLayout emptyView;

    /**
     * Not changed in this class; it is passed unchanged to the editor as the "orientation" extra.
     */
    private int orientation = AppConstants.DEFAULT_ORIENTATION;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        advertiseHandler = new AdRequests(getActivity());
        cardStore = new CardStore(getActivity());
        setToolbarTitle("Saved Draft");
        if (cardStore != null) {
            // Clearing before addAll leaves cards holding exactly what getCards returned.
            cards.clear();
            cards.addAll(cardStore.getCards());
        }


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sample_img_list, container, false);

        mAdView = (AdView) view.findViewById(R.id.adViewBanner);
        listBgImg = (RecyclerView) view.findViewById(R.id.listAllImgByCat);
        emptyView = (RelativeLayout) view.findViewById(R.id.emptyView);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The default LinearLayoutManager lays the cards out in a single vertical column.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        listBgImg.setLayoutManager(layoutManager);

        /* Set the adapter for the RecyclerView */
        bgImageAdapter = new BgImageAdapter(getActivity(),new ImageLoaderImpl(getActivity().getApplicationContext()), cards);
        listBgImg.setAdapter(bgImageAdapter);

        // Only the Object and checked callbacks do any work; the other two overloads are left
        // empty.
        bgImageAdapter.itemClickListener = new ItemClickListener() {

            @Override
            public void onItemClick(View v,int pos) {

            }

            @Override
            public void onItemClick(int pos, String itemText) {


            }

            @Override
            public void onItemClick(int pos, Object itemData) {
                try {
                    // Only Card items open the editor; a null item or any other type is ignored.
                    if (itemData != null && itemData instanceof Card) {

                        new StringBuilder("Card Click -> ").append(itemData.toString());

                        final Card card = (Card) itemData;
                        if (card != null) {

                            selectedCard = card;

                            // showAd decides whether the editor opens now or only after the
                            // interstitial is closed.
                            showAd();
                        }

                    }

                } catch (Throwable throwable) {
                    // Any failure while handling a tap is printed and swallowed, so the list stays
                    // usable.
                    throwable.printStackTrace();
                }
            }

            // Treated as a delete request. The position is final so that the dialog callback can
            // use that index later, when the user answers.
            @Override
            public void onItemChecked(final int position, Boolean isChecked){

                try {
                    ConfirmDialog dialog = ConfirmDialog.newInstance("Alert!!", "Are you sure you want to delete this card? ", "Yes", "No");
                    dialog.setDialogListener(new DialogClickListener() {
                        @Override
                        public void onOptionSelected(int which) {

                            // Only the positive button deletes; any other answer leaves the card
                            // in place.
                            if(which == DialogInterface.BUTTON_POSITIVE){
                                if(null != cards.get(position)) {

                                    final Card card = cards.get(position);
                                    if (card != null) {
                                        // The card is removed from the store by its getReEdit_Id
                                        // value before it leaves the in-memory list.
                                        cardStore.removeCard(card.getReEdit_Id());


                                        // The list is changed first and then the adapter is told
                                        // about that one position. For example, deleting position
                                        // 2 of 5 leaves 4 cards, and the cards after it move up by
                                        // one.
                                        cards.remove(position);
                                        bgImageAdapter.notifyItemRemoved(position);
                                        // The empty view is checked again after each delete, so
                                        // removing the last card shows it.
                                        if(cards.size() == 0) {
                                            emptyView.setVisibility(View.VISIBLE);
                                        }
                                        else {
                                            emptyView.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        }

                    });

                    FragmentActivity activity = getActivity();
                    // The dialog is shown only while the fragment is attached to an activity.
                    if (activity != null)
                        ConfirmDialog.showDialog(dialog, activity);

                }catch (Throwable throwable){
                    throwable.printStackTrace();
                }


            }


        } ;

        // Sets the initial empty state from the list loaded in onCreate.
        if(cards.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            emptyView.setVisibility(View.GONE);
        }

        // Banner and interstitial are set up only when not purchased; otherwise mInterstitialAd
        // stays null and showAd skips ads.
        boolean purchased = SessionManager.getInstance().isPurchased();
        if (!purchased) {
            advertiseHandler.attachAdView(mAdView);
            mInterstitialAd = new InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad1_card_click));
            // The first interstitial is requested right away, so one may be ready by the first
            // tap.
            loadInterstitialAd();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Requests the next interstitial and then opens the editor for selectedCard,
                    // which finishes the tap that showAd started.
                    loadInterstitialAd();
                    gotoEditScreen();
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

    @Override
    public void onResume() {
        super.onResume();
        SessionManager mSessionManager = SessionManager.getInstance();
        // The flag is read on every resume, so a purchase made after the view was built still
        // hides the banner.
        if (mSessionManager.isPurchased()) {
            mAdView.setVisibility(View.GONE);
        }
    }

    void loadInterstitialAd() {
        // Does nothing when ads were never set up for this view.
        if (mInterstitialAd != null) {
            mInterstitialAd.loadAd(AdRequests.createAdRequest());
        }
    }

    /**
     * A purchased user goes straight to the editor. Otherwise a loaded interstitial is shown and
     * the editor waits for onAdClosed. If none is loaded, a new load starts for next time and the
     * editor opens without an ad.
     */
    public void showAd() {
        SessionManager mSessionManager = SessionManager
                .getInstance();
        boolean purchased = mSessionManager.isPurchased();
        if (purchased) {
            gotoEditScreen();
            return;
        }

        {
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                loadInterstitialAd();
                gotoEditScreen();
            }

        }
    }

    public void gotoEditScreen() {
        // Does nothing if no card was tapped. For an offline card (getIsOffline() == 1), the whole
        // card goes as Gson JSON with its id. For any other card, only getJsonId goes, with an
        // empty JSON string and -1.
        if (selectedCard != null) {
            if (selectedCard.getIsOffline() == 1) {
                String jsonObj = new Gson().toJson(selectedCard, Card.class);
                int reEditId = -1;//To identify whether it is saved or not
                if(selectedCard.getReEdit_Id() != null)
                    reEditId = selectedCard.getReEdit_Id();
                startEditScreen(1,0,jsonObj,selectedCard.getSampleImg(),reEditId);
            } else {
                startEditScreen(0, selectedCard.getJsonId(), "", selectedCard.getSampleImg(), -1);
            }
        }
    }

    private void startEditScreen(int isOffline, int jsonId, String jsonObj, String imgSample, int reEditId) {
        FragmentActivity activity = getActivity();
        // Nothing opens if the fragment is detached, for example when onAdClosed fires after the
        // user has left.
        if (activity != null) {
            Intent intent = new Intent(activity, EditActivity.class);
            intent.putExtra("orientation", orientation);
            intent.putExtra("json_obj", jsonObj);
            intent.putExtra("is_offline", isOffline);
            intent.putExtra("json_id", jsonId);
            intent.putExtra("sample_img", imgSample);
            intent.putExtra("re_edit_id", reEditId);
            startActivity(intent);
        }
    }

    @Override
    public void hideProgressBar() {
        // Only dismisses the dialog; the instance is kept so that showProgressBarWithoutHide can
        // show it again.
        if (progress != null)
            progress.dismiss();
    }

    @Override
    public void showProgressBarWithoutHide() {
        // The spinner dialog is built once and cannot be cancelled; later calls only show it again
        // if it is hidden.
        if (progress == null) {
            progress = new ProgressDialog(getActivity());
            progress.setMessage(getString(R.string.please_wait));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.show();
        } else if (!progress.isShowing()) {
            progress.show();
        }
    }

}
