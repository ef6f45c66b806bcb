package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * @see ao
 */
@SuppressWarnings("unused")
public final class ImageRequestManager extends ao {

    /**
     * Routes the inherited entry points to the typed load methods.
     */
    @Override
    @CheckResult
    @NonNull
    public final an a(@Nullable Uri bitmap) {
        return load(bitmap);
    }

    @Override
    @CheckResult
    @NonNull
    public final an a(@Nullable String string) {
        return load(string);
    }

    public ImageRequestManager(@NonNull ah imageRequestRegistry,
                               @NonNull hn tracker,
                               @NonNull hs lifecycleHelper,
                               @NonNull Context context) {
        super(imageRequestRegistry, tracker, lifecycleHelper, context);
    }

    @CheckResult
    @NonNull
    public final ImageRequestBuilder<Bitmap> asBitmap() {
        return (ImageRequestBuilder<Bitmap>) super.d();
    }

    @CheckResult
    @NonNull
    public final ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder<Drawable>) super.e();
    }

    @CheckResult
    @NonNull
    public final ImageRequestBuilder<Drawable> load(@Nullable String url) {
        return (ImageRequestBuilder<Drawable>) super.a(url);
    }

    @CheckResult
    @NonNull
    public final ImageRequestBuilder<Drawable> load(@Nullable Uri bitmap) {
        return (ImageRequestBuilder<Drawable>) super.a(bitmap);
    }

    /**
     * Stored options are always ImageRequestOptions. Any other ik is copied into a new instance
     * first, so the typed with* methods can be used on it.
     */
    @Override
    protected final void a(@NonNull ik options) {
        if (options instanceof ImageRequestOptions) {
            super.a(options);
        } else {
            super.a(new ImageRequestOptions().withRequestOptions(options));
        }
    }

    /**
     * Builders made here are ImageRequestBuilder instances. The casts in asBitmap, asDrawable and
     * load throw ClassCastException if ao returns any other type.
     */
    @Override
    @CheckResult
    @NonNull
    public final an a(@NonNull Class resourceClass) {
        return new ImageRequestBuilder(a, this, resourceClass, b);
    }

}
