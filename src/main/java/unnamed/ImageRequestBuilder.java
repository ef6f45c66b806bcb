package unnamed;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nra.biodatamaker.R;

/**
 * @see an
 */
@SuppressWarnings("unused")
public final class ImageRequestBuilder<TranscodeType>
        extends an<TranscodeType>
        implements Cloneable {

    /**
     * These a(...) overrides route to the typed methods below, so callers of either form get the
     * same behaviour.
     */
    @Override
    @CheckResult
    @NonNull
    public final an a(
            @NonNull ap transition) {
        return withTransition(transition);
    }

    @Override
    @CheckResult
    @NonNull
    public final an a(
            @Nullable ij listener) {
        return withListener(listener);
    }

    @Override
    @CheckResult
    @NonNull
    public final an a(@Nullable String url) {
        return load(url);
    }

    /**
     * Package-private, so instances come from ImageRequestManager.a(Class).
     */
    ImageRequestBuilder(@NonNull ah registry,
                        @NonNull ao requestManager,
                        @NonNull Class<TranscodeType> transcodeClass,
                        @NonNull Context context) {
        super(registry, requestManager, transcodeClass, context);
    }

    /**
     * If the current options are already ImageRequestOptions they are updated. Otherwise b is
     * first copied into a new ImageRequestOptions, so that earlier settings carry over. The result
     * is stored back in b and the builder is returned for chaining.
     */
    @CheckResult
    @NonNull
    public final ImageRequestBuilder<TranscodeType> transform(@NonNull al type) {
        if (a() instanceof ImageRequestOptions) {
            b = ((ImageRequestOptions) a())
                    .withTransformation(type);
        } else {
            b = new ImageRequestOptions().withRequestOptions(b)
                    .withTransformation(type);
        }
        return this;
    }

    /**
     * The placeholder is always R.drawable.app_img_loader. Callers cannot choose another one.
     */
    @CheckResult
    @NonNull
    public final ImageRequestBuilder<TranscodeType> withPlaceholder() {
        if (a() instanceof ImageRequestOptions) {
            b = ((ImageRequestOptions) a())
                    .withPlaceholder(R.drawable.app_img_loader);
        } else {
            b = new ImageRequestOptions().withRequestOptions(b)
                    .withPlaceholder(R.drawable.app_img_loader);
        }
        return this;
    }

    /**
     * Follows the same copy-or-update rule as transform().
     */
    @CheckResult
    @NonNull
    public final ImageRequestBuilder<TranscodeType> withOverrideSize(int width, int height) {
        if (a() instanceof ImageRequestOptions) {
            b = ((ImageRequestOptions) a())
                    .withOverrideSize(width, height);
        } else {
            b = new ImageRequestOptions().withRequestOptions(b)
                    .withOverrideSize(width, height);
        }
        return this;
    }

    /**
     * Casts the result from an back to this type. The cast throws ClassCastException if an returns
     * any other builder.
     */
    @CheckResult
    @NonNull
    public final ImageRequestBuilder<TranscodeType> withTransition(@NonNull ap<?, ? super TranscodeType> transition) {
        return (ImageRequestBuilder<TranscodeType>) super.a(transition);
    }

    @CheckResult
    @NonNull
    public final ImageRequestBuilder<TranscodeType> withListener(@Nullable ij<TranscodeType> listener) {
        return (ImageRequestBuilder<TranscodeType>) super.a(listener);
    }

    @CheckResult
    @NonNull
    public final ImageRequestBuilder<TranscodeType> load(@Nullable String url) {
        return (ImageRequestBuilder<TranscodeType>) super.a(url);
    }

    @CheckResult
    @Override
    public final Object clone() {
        return (ImageRequestBuilder<TranscodeType>) super.b();
    }

}
