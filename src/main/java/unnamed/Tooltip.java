/*
 * Builds a vertical layout of a rounded text bubble and an arrow from the Builder's settings, then
 * wraps it in a non-focusable popup. show puts the popup at the screen origin. The layout
 * listener, once it runs, moves the popup so the bubble is centred on the anchor, above or below
 * it by the margin. Any dismissal unhooks the attach listener from the anchor.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A text bubble with an arrow, shown in a popup next to an anchor view (the editor's lock hint).
 * The Builder's sizes left at -1 are filled with the default_tooltip_* dimensions by the caller.
 */
public class Tooltip {

    final View anchorView;
    final View contentView;
    final PopupWindow popupWindow;
    private final Builder builder;

    /** Places the popup beside the anchor once the bubble has its size. */
    final ViewTreeObserver.OnGlobalLayoutListener locationLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removed first so the placement happens on the first layout pass only, not on every
            // later one.
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            int[] loc = new int[2];
            anchorView.getLocationOnScreen(loc);
            // Centres horizontally: an anchor at x 100 with width 200 and a bubble 120 wide gives
            // 100 + 40 = 140.
            int x = loc[0] + (anchorView.getWidth() - contentView.getWidth()) / 2;
            // Anchor top 500, height 48, margin 8: below gives 556; above, with a bubble 60 high,
            // gives 500 - 60 - 8 = 432.
            int y = builder.gravity == Gravity.TOP
                    ? loc[1] - contentView.getHeight() - (int) builder.margin
                    : loc[1] + anchorView.getHeight() + (int) builder.margin;
            // Clamped to 0 so the popup never starts left of or above the screen edge; -1 keeps
            // its current width and height.
            popupWindow.update(Math.max(0, x), Math.max(0, y), -1, -1);
        }
    };

    /** The bubble goes when its anchor leaves the window. */
    final View.OnAttachStateChangeListener attachStateChangeListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            popupWindow.dismiss();
        }
    };

    public Tooltip(Builder builder) {
        this.builder = builder;
        this.anchorView = builder.anchorView;
        Context context = builder.context;

        TextView textView = new TextView(context);
        textView.setText(builder.text);
        textView.setTextColor(builder.textColor);
        int padding = (int) builder.padding;
        textView.setPadding(padding, padding, padding, padding);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(builder.backgroundColor);
        bubble.setCornerRadius(builder.cornerRadius);
        textView.setBackground(bubble);

        ImageView arrow = new ImageView(context);
        arrow.setImageDrawable(builder.arrowDrawable);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams((int) builder.arrowWidth, (int) builder.arrowHeight);
        arrowParams.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The arrow points at the anchor: above the text when the bubble is below the anchor.
        if (builder.gravity == Gravity.TOP) {
            layout.addView(textView);
            layout.addView(arrow, arrowParams);
        } else {
            layout.addView(arrow, arrowParams);
            layout.addView(textView);
        }
        contentView = layout;
        if (builder.dismissOnClick) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }

        // WRAP_CONTENT lets the popup take the layout's measured size, which the placement reads
        // back.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(builder.cancelable);
        // Not focusable, so focus and key input stay with the window under the bubble.
        popupWindow.setFocusable(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Unhooks the attach listener so the anchor keeps no reference to a dismissed
                // tooltip.
                anchorView.removeOnAttachStateChangeListener(attachStateChangeListener);
            }
        });
    }

    public void show() {
        // showAtLocation needs the anchor's window token; before the anchor is attached there is
        // none, and nothing is shown.
        if (anchorView.getWindowToken() != null) {
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Fields are package-private and set directly by the caller; unchanged, the bubble sits below
     * the anchor, has white text on gray, and is neither cancelable nor dismissed by a click.
     */
    public static class Builder {
        final View anchorView;
        final Context context;
        boolean cancelable;
        boolean dismissOnClick;
        float cornerRadius;
        int gravity = Gravity.BOTTOM;
        CharSequence text;
        int textColor = Color.WHITE;
        int backgroundColor = Color.GRAY;
        float arrowHeight = -1.0F;
        float arrowWidth = -1.0F;
        Drawable arrowDrawable;
        float margin = -1.0F;
        float padding = -1.0F;

        /**
         * The views are built with the anchor's context, so they follow its theme.
         */
        public Builder(View anchorView) {
            this.anchorView = anchorView;
            this.context = anchorView.getContext();
        }
    }
}
