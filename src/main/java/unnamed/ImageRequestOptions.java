/*
 * Extends Glide's RequestOptions so that option changes return this subclass. Each with* method
 * calls the inherited setter and casts the result, and the inherited placeholder, override,
 * priority and apply are routed back to those methods. ImageRequestBuilder and ImageRequestManager
 * rely on this to keep options typed as ImageRequestOptions.
 */
package unnamed;

import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

/**
 * @see RequestOptions
 */
@SuppressWarnings("unused")
public final class ImageRequestOptions extends RequestOptions implements Cloneable {

    /**
     * Each inherited override routes to a named method, so every option change returns this subclass
     * type.
     */
    @Override
    @CheckResult
    @NonNull
    public final RequestOptions placeholder(@DrawableRes int placeholderId) {
        return withPlaceholder(placeholderId);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestOptions override(int width, int height) {
        return withOverrideSize(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestOptions priority(@NonNull Priority priority) {
        return withPriority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestOptions apply(@NonNull RequestOptions options) {
        // Routed through withRequestOptions, so options merged in through apply keep the subclass
        // type as well.
        return withRequestOptions(options);
    }

    /**
     * The cast throws ClassCastException if RequestOptions' method returns an object that is not an
     * ImageRequestOptions.
     */
    @CheckResult
    @NonNull
    public final ImageRequestOptions withPriority(@NonNull Priority priority) {
        return (ImageRequestOptions) super.priority(priority);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions withPlaceholder(@DrawableRes int placeholderId) {
        return (ImageRequestOptions) super.placeholder(placeholderId);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions withOverrideSize(int width, int height) {
        // For example, withOverrideSize(100, 50) asks Glide for a 100 by 50 pixel result.
        return (ImageRequestOptions) super.override(width, height);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions withRequestOptions(@NonNull RequestOptions options) {
        // Used with a new instance to convert plain RequestOptions: new
        // ImageRequestOptions().withRequestOptions(opts) copies the settings of opts onto the
        // subclass instance.
        return (ImageRequestOptions) super.apply(options);
    }

    /**
     * Delegates to RequestOptions' clone() and casts the result.
     */
    @CheckResult
    @Override
    public final ImageRequestOptions clone() {
        return (ImageRequestOptions) super.clone();
    }

}
