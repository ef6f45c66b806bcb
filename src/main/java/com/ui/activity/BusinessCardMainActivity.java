/*
 * Shows one catalog's templates and, for users who have not purchased, puts an interstitial before
 * the editor. onCreate looks the catalog up in CatalogStore to set the title and collect its
 * offline JSON, then creates or restores a SampleImageListFragment with that JSON.
 * openSelectedCard reads the fragment's selectedCard and starts the editor through the fragment.
 * The interstitial's close listener calls it, so the editor opens after the ad. For purchased
 * users interstitialAd stays null.
 */
package com.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.nra.biodatamaker.R;

import unnamed.AdRequests;
import unnamed.AppConstants;
import unnamed.Card;
import unnamed.CatalogItem;
import unnamed.CatalogStore;
import unnamed.SampleImageListFragment;
import unnamed.SessionManager;

/**
 * The templates of one category (int extra "catalog_id"): its stored samples plus the cards of its
 * offline JSON, in a SampleImageListFragment. A tap on a free card opens the editor, after an
 * interstitial for users who have not purchased.
 */
public class BusinessCardMainActivity extends AppCompatActivity {

    /**
     * Null for purchased users; loadInterstitialAd checks for that.
     */
    public InterstitialAd interstitialAd;
    private SampleImageListFragment sampleImageListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_card_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Defaults to 0 when the extra is missing, which matches no catalog unless one has id 0.
        int catalogId = getIntent().getIntExtra("catalog_id", 0);
        String offlineJson = null;
        for (CatalogItem item : new CatalogStore(this).getAllCategories()) {
            // getCatalogId is null-checked before the == comparison because comparing a null boxed
            // value with an int would throw on unboxing.
            if (item.getCatalogId() != null && item.getCatalogId() == catalogId) {
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(item.getName());
                // Only catalogs with is_offline == 1 contribute JSON; otherwise offlineJson stays
                // null. If several catalogs share the id, the last match sets both the title and
                // the JSON.
                if (item.getIs_offline() != null && item.getIs_offline() == 1)
                    offlineJson = item.getOffline_json();
            }
        }

        if (savedInstanceState == null) {
            sampleImageListFragment = SampleImageListFragment.newInstance(offlineJson,
                    AppConstants.DEFAULT_ORIENTATION, catalogId, 0);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layoutFHostFragment, sampleImageListFragment)
                    .commit();
        } else {
            // After recreation the fragment manager has restored the fragment, so the reference is
            // re-read rather than adding a new one.
            sampleImageListFragment = (SampleImageListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.layoutFHostFragment);
        }

        if (!SessionManager.getInstance().isPurchased()) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_ad1_card_click));
            loadInterstitialAd();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadInterstitialAd();
                    openSelectedCard();
                }
            });
        }
    }

    public void loadInterstitialAd() {
        if (interstitialAd != null)
            interstitialAd.loadAd(AdRequests.createAdRequest());
    }

    /** Opens the editor for the card selected in the list. */
    public void openSelectedCard() {
        // Nothing opens while no card has been selected.
        if (sampleImageListFragment == null || sampleImageListFragment.selectedCard == null)
            return;
        Card card = sampleImageListFragment.selectedCard;
        // Offline cards travel as their full Gson JSON with flag 1 and id 0; online cards pass
        // only their json id with an empty JSON string.
        if (card.getIsOffline() != null && card.getIsOffline() == 1) {
            sampleImageListFragment.openEditor(1, 0, new Gson().toJson(card, Card.class), card.getSampleImg());
        } else {
            sampleImageListFragment.openEditor(0, card.getJsonId(), "", card.getSampleImg());
        }
    }
}
