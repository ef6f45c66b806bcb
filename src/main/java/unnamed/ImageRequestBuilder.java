package unnamed;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.nra.biodatamaker.R;

/**
 * @see RequestBuilder
 */
@SuppressWarnings("unused")
public final class ImageRequestBuilder<TranscodeType>
        extends RequestBuilder<TranscodeType>
        implements Cloneable {

    /**
     * These transition/listener overrides route to the typed methods below, so callers of either form get the
     * same behaviour.
     */
    @Override
    @CheckResult
    @NonNull
    public final RequestBuilder transition(
            @NonNull TransitionOptions transition) {
        return withTransition(transition);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestBuilder listener(
            @Nullable RequestListener listener) {
        return withListener(listener);
    }

    /**
     * Package-private, so instances come from ImageRequestManager.as(Class).
     */
    ImageRequestBuilder(@NonNull Glide glide,
                        @NonNull RequestManager requestManager,
                        @NonNull Class<TranscodeType> transcodeClass,
                        @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * If the current options are already ImageRequestOptions they are updated. Otherwise requestOptions is
     * first copied into a new ImageRequestOptions, so that earlier settings carry over. The result
     * is stored back in requestOptions and the builder is returned for chaining.
     */
    @CheckResult
    @NonNull
    public final ImageRequestBuilder<TranscodeType> withPriority(@NonNull Priority priority) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions())
                    .withPriority(priority);
        } else {
            requestOptions = new ImageRequestOptions().withRequestOptions(requestOptions)
                    .withPriority(priority);
        }
        return this;
    }

    /**
     * The placeholder is always R.drawable.app_img_loader. Callers cannot choose another one.
     */
    @CheckResult
    @NonNull
    public final ImageRequestBuilder<TranscodeType> withPlaceholder() {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions())
                    .withPlaceholder(R.drawable.app_img_loader);
        } else {
            requestOptions = new ImageRequestOptions().withRequestOptions(requestOptions)
                    .withPlaceholder(R.drawable.app_img_loader);
        }
        return this;
    }

    /**
     * Follows the same copy-or-update rule as withPriority().
     */
    @CheckResult
    @NonNull
    public final ImageRequestBuilder<TranscodeType> withOverrideSize(int width, int height) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions())
                    .withOverrideSize(width, height);
        } else {
            requestOptions = new ImageRequestOptions().withRequestOptions(requestOptions)
                    .withOverrideSize(width, height);
        }
        return this;
    }

    /**
     * Casts the result from RequestBuilder back to this type. The cast throws ClassCastException if RequestBuilder returns
     * any other builder.
     */
    @CheckResult
    @NonNull
    public final ImageRequestBuilder<TranscodeType> withTransition(@NonNull TransitionOptions<?, ? super TranscodeType> transition) {
        return (ImageRequestBuilder<TranscodeType>) super.transition(transition);
    }

    @CheckResult
    @NonNull
    public final ImageRequestBuilder<TranscodeType> withListener(@Nullable RequestListener<TranscodeType> listener) {
        return (ImageRequestBuilder<TranscodeType>) super.listener(listener);
    }

    /**
     * Server URLs go to the server of the app's server setting (VolleyQueue.rewriteUrl).
     */
    @CheckResult
    @NonNull
    public final ImageRequestBuilder<TranscodeType> load(@Nullable String url) {
        return (ImageRequestBuilder<TranscodeType>) super.load(VolleyQueue.rewriteUrl(url));
    }

    @CheckResult
    @Override
    public final ImageRequestBuilder<TranscodeType> clone() {
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }

}
