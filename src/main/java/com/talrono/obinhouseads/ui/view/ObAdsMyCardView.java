/*
 * A FrameLayout that sizes itself to a fixed width-to-height ratio inside the space its parent
 * offers, keeping padding outside that ratio. setAspectRatio supplies the ratio together with
 * fallback base width and height. When the parent offers zero for both sides, onMeasure uses the
 * base sizes and asks the registered RestartListener, at most once per view, to restart. A ratio
 * of exactly 0 falls back to the normal FrameLayout measuring.
 */
package com.talrono.obinhouseads.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class ObAdsMyCardView extends FrameLayout {

    private static final String tag = ObAdsMyCardView.class.getSimpleName();

    public interface RestartListener {
        void restart();
    }

    /**
     * The default of 1 gives a square, and 0 switches off ratio sizing.
     */
    private double aspectRatio = 1;
    private float baseHeight;
    private float baseWidth;
    /**
     * This starts as true and is only ever cleared, so the restart callback fires at most once per
     * instance.
     */
    private boolean restartPending = true;
    private RestartListener restartListener;

    public ObAdsMyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int newWidth = MeasureSpec.getSize(widthMeasureSpec);
        int newHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (newWidth == 0 && newHeight == 0) {
            // The base sizes are truncated to int and read back unchanged from the AT_MOST specs,
            // so a baseWidth of 320.7 gives a newWidth of 320.
            int widthSpec = MeasureSpec.makeMeasureSpec((int) baseWidth, MeasureSpec.AT_MOST);
            int heightSpec = MeasureSpec.makeMeasureSpec((int) baseHeight, MeasureSpec.AT_MOST);
            newWidth = MeasureSpec.getSize(widthSpec);
            newHeight = MeasureSpec.getSize(heightSpec);
            Log.i(tag, "onMeasure: " + "onMeasure");
            // Notify the listener once that a restart is needed
            requestRestart();
        }

        // Get the padding of the border background.
        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();

        // Resize the content within the padding.
        newWidth -= hPadding;
        newHeight -= vPadding;


        int adjustedWidth, adjustedHeight;
        // A positive height means both sides limit the size, so the view takes the largest box
        // with the ratio that fits inside them.
        if (newHeight > 0) {

            // Calculate the largest size that fits within the padding
            // while maintaining the original aspect ratio.
            double desiredWidth = newHeight * aspectRatio;

            // With width 300, height 100 and ratio 2, desiredWidth is 200, so the result is
            // 200x100; with width 150, the else branch gives 150x75.
            if (newWidth > desiredWidth) {
                adjustedWidth = (int) (desiredWidth + 0.5);
                adjustedHeight = newHeight;
            } else {
                adjustedWidth = newWidth;
                adjustedHeight = (int) ((double) newWidth / aspectRatio + 0.5);
            }

        } else {
            // When there is no usable height, the height comes from the width alone, so width 300
            // with ratio 1.5 gives a height of 200.
            adjustedWidth = newWidth;
            adjustedHeight = (int) ((double) newWidth / aspectRatio + 0.5);
        }

        // Add back in the padding before finalizing the size.
        adjustedWidth += hPadding;
        adjustedHeight += vPadding;
        // EXACTLY specs force the FrameLayout and its children to measure at the computed size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(adjustedWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(adjustedHeight, MeasureSpec.EXACTLY));
    }

    public void setRestartActivity(RestartListener restartListener) {
        this.restartListener = restartListener;
    }

    /**
     * The base sizes are always stored, but a new layout is requested only when the ratio itself
     * changes, so changing the base sizes alone waits for the next layout pass.
     */
    public void setAspectRatio(float aspectRatio, float baseWidth, float baseHeight) {
        if (aspectRatio <= 0 || baseWidth <= 0 || baseHeight <= 0) {
            try {
                throw new IllegalArgumentException("aspect ratio must be positive");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    /**
     * This does nothing until a listener has been set, so if no listener is set before the first
     * zero-sized measure pass, restartPending stays true and the callback can still fire on a
     * later pass.
     */
    private void requestRestart() {
        if (restartPending && restartListener != null) {
            restartPending = false;
            restartListener.restart();
        }
    }

}
