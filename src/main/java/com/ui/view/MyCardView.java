/*
 * Adds only a ratio setter over the ads module's aspect-ratio view.
 */
package com.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.talrono.obinhouseads.ui.view.ObAdsMyCardView;

/**
 * The card frame of the editor: keeps the card's width / height ratio (the ads module's view).
 */
public class MyCardView extends ObAdsMyCardView {

    public MyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** width / height of the card; the base size (used only when measured with no size at all) is ratio x 1. */
    public void setCollageViewRatio(float ratio) {
        // For example, a 1050 by 600 card gives ratio 1.75, which is passed both as the ratio and
        // as the base width.
        setAspectRatio(ratio, ratio, 1f);
    }
}
