/*
 * Shows a star-rating dialog whose texts, colours and listeners all come from a Builder. onCreate
 * fills the views from the Builder, leaves unset colours as the layout has them, and registers
 * this dialog for rating changes and button clicks. onRatingChanged decides between the positive
 * path and the feedback form. onClick handles the buttons of both views. The rating view and the
 * feedback form are two layouts in one window, swapped by visibility.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nra.biodatamaker.R;

/**
 * Asks for a star rating. A rating at or above the builder's threshold (defaultRating) goes to
 * the positive listener (or opens the store url); a lower one opens a feedback form whose text
 * goes to the feedback listener.
 */
public class RatingDialog extends AppCompatDialog implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {

    private final Builder builder;
    private View ratingLayout;
    private View feedbackLayout;
    private EditText feedbackText;

    /**
     * The Builder is read only in onCreate and in the callbacks; fields changed after the dialog
     * is shown take effect only where they are read again.
     */
    public RatingDialog(Context context, Builder builder) {
        super(context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar must be removed before setContentView, or the request has no effect.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rating);
        ratingLayout = findViewById(R.id.ratingLayout);
        feedbackLayout = findViewById(R.id.feedbackLayout);
        feedbackText = (EditText) findViewById(R.id.feedbackText);
        ImageView icon = (ImageView) findViewById(R.id.ratingIcon);
        TextView title = (TextView) findViewById(R.id.ratingTitle);
        RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        TextView positive = (TextView) findViewById(R.id.btnRatingPositive);
        TextView negative = (TextView) findViewById(R.id.btnRatingNegative);
        TextView formTitle = (TextView) findViewById(R.id.feedbackTitle);
        TextView submit = (TextView) findViewById(R.id.btnFeedbackSubmit);
        TextView cancel = (TextView) findViewById(R.id.btnFeedbackCancel);

        if (builder.icon != null) {
            icon.setImageDrawable(builder.icon);
            // Converts dp to pixels with the screen density: 8 dp at a density of 2.0 gives 16 px
            // on every side.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, builder.iconPaddingDp,
                    getContext().getResources().getDisplayMetrics());
            icon.setPadding(padding, padding, padding, padding);
        } else {
            icon.setVisibility(View.GONE);
        }
        title.setText(builder.title);
        positive.setText(builder.positiveButtonText);
        negative.setText(builder.negativeButtonText);
        formTitle.setText(builder.formTitle);
        feedbackText.setHint(builder.formHint);
        submit.setText(builder.formSubmitText);
        cancel.setText(builder.formCancelText);
        // Colour fields are resource ids; 0 keeps the colour from the layout.
        setTextColor(title, builder.titleTextColor);
        setTextColor(positive, builder.positiveButtonTextColor);
        setTextColor(submit, builder.positiveButtonTextColor);
        setTextColor(negative, builder.negativeButtonTextColor);
        setTextColor(cancel, builder.negativeButtonTextColor);
        setTextColor(formTitle, builder.formTextColor);
        setTextColor(feedbackText, builder.formTextColor);
        // Tints the stars only when a colour resource was given.
        if (builder.ratingBarColor != 0) {
            ratingBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), builder.ratingBarColor)));
        }

        ratingBar.setOnRatingBarChangeListener(this);
        positive.setOnClickListener(this);
        negative.setOnClickListener(this);
        submit.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    /**
     * Resolves the colour resource through the dialog's context; 0 means leave the view as it is.
     */
    private void setTextColor(TextView view, int colorRes) {
        if (colorRes != 0) {
            view.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Called on every change, whether or not the user made it.
        if (builder.ratingListener != null) {
            builder.ratingListener.onRatingChanged(rating);
        }
        // Example with the default threshold of 4.0: a rating of 4 or 5 takes the positive path,
        // and 3.5 opens the feedback form.
        if (rating >= builder.defaultRating) {
            if (builder.positiveListener != null) {
                // When a positive listener is set, the dialog stays open, and the listener decides
                // whether to dismiss it.
                builder.positiveListener.onPositiveClick(this);
            } else {
                // Without a listener, the store link is opened only if a url was given; the dialog
                // is dismissed either way.
                if (!TextUtils.isEmpty(builder.playstoreUrl)) {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(builder.playstoreUrl)));
                }
                dismiss();
            }
        } else {
            // A low rating hides the stars and shows the feedback form in the same window.
            ratingLayout.setVisibility(View.GONE);
            feedbackLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Without a negative listener, the negative button just closes the dialog.
        if (id == R.id.btnRatingNegative) {
            if (builder.negativeListener != null) {
                builder.negativeListener.onNegativeClick(this);
            } else {
                dismiss();
            }
        } else if (id == R.id.btnRatingPositive || id == R.id.btnFeedbackCancel) {
            dismiss();
        } else if (id == R.id.btnFeedbackSubmit) {
            // Trimmed, so text of only spaces counts as empty.
            String feedback = feedbackText.getText().toString().trim();
            if (feedback.isEmpty()) {
                // Empty feedback shows the form hint as an error and keeps the dialog open.
                feedbackText.setError(builder.formHint);
                return;
            }
            if (builder.feedbackListener != null) {
                builder.feedbackListener.onFeedbackSubmit(feedback);
            }
            // Closes after the feedback listener has run; with no listener, the text is dropped.
            dismiss();
        }
    }

    public static class Builder {
        public Context context;
        public Drawable icon;
        /**
         * Padding around the icon in dp, applied to all four sides; used only when icon is set.
         */
        public float iconPaddingDp;
        /** Ratings at or above this count as positive. */
        public float defaultRating = 4.0F;
        public String title;
        /**
         * Colour fields are resource ids; 0 keeps the layout colour.
         */
        public int titleTextColor;
        public String positiveButtonText;
        public String negativeButtonText;
        public int positiveButtonTextColor;
        public int negativeButtonTextColor;
        public int formTextColor;
        public String formTitle;
        public String formHint;
        public String formSubmitText;
        public String formCancelText;
        public int ratingBarColor;
        /**
         * Opened on a high rating only when no positive listener is set.
         */
        public String playstoreUrl;
        public PositiveListener positiveListener;
        public RatingListener ratingListener;
        public NegativeListener negativeListener;
        public FeedbackListener feedbackListener;

        public Builder(Context context) {
            this.context = context;
        }

        public interface PositiveListener {
            void onPositiveClick(RatingDialog ratingDialog);
        }

        public interface RatingListener {
            void onRatingChanged(float rating);
        }

        public interface NegativeListener {
            void onNegativeClick(RatingDialog ratingDialog);
        }

        public interface FeedbackListener {
            void onFeedbackSubmit(String feedback);
        }
    }
}
