package unnamed;

import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

/**
 * @see ik
 */
@SuppressWarnings("unused")
public final class ImageRequestOptions extends ik implements Cloneable {

    /**
     * Each a(...) override routes to a named method, so every option change returns this subclass
     * type.
     */
    @Override
    @CheckResult
    @NonNull
    public final ik a(@DrawableRes int placeholderId) {
        return withPlaceholder(placeholderId);
    }

    @Override
    @CheckResult
    @NonNull
    public final ik a(int width, int height) {
        return withOverrideSize(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public final ik a(@NonNull al type) {
        return withTransformation(type);
    }

    @Override
    @CheckResult
    @NonNull
    public final ik a(@NonNull ik options) {
        return withRequestOptions(options);
    }

    /**
     * The cast throws ClassCastException if ik's method returns an object that is not an
     * ImageRequestOptions.
     */
    @CheckResult
    @NonNull
    public final ImageRequestOptions withTransformation(@NonNull al type) {
        return (ImageRequestOptions) super.a(type);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions withPlaceholder(@DrawableRes int placeholderId) {
        return (ImageRequestOptions) super.a(placeholderId);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions withOverrideSize(int width, int height) {
        return (ImageRequestOptions) super.a(width, height);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions withRequestOptions(@NonNull ik options) {
        return (ImageRequestOptions) super.a(options);
    }

    /**
     * Delegates to ik's no-argument a() and casts the result.
     */
    @CheckResult
    @Override
    public final Object clone() {
        return (ImageRequestOptions) super.a();
    }

}
