/*
 * Implements ImageLoader on Glide. Each call gets the ImageRequestManager from
 * Glide.with(context), builds a request with the typed ImageRequestBuilder methods, and sends the
 * result either into an ImageView or, through wrap(target), to an ImageTarget. Paths without a
 * file, http or https scheme are treated as app asset names. Callbacks become Glide
 * RequestListeners through wrap(callback). No state is shared between calls except the stored
 * context.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

public final class ImageLoaderImpl implements ImageLoader {

    /**
     * Glide.with ties each request to this context's lifecycle, so with an Activity context the
     * loads stop along with that Activity.
     */
    private Context context;

    /**
     * The context is kept for the object's lifetime and passed to Glide.with on every load call.
     */
    public ImageLoaderImpl(Context context) {
        this.context = context;
    }

    /**
     * The Uri is loaded as given, with no asset prefix, a cross-fade transition and no callback;
     * width and height go straight to Glide's override.
     */
    @Override
    public final void loadUri(ImageView imageView, Uri imageUri, int width, int height) {
        ((ImageRequestManager) Glide.with(context)).load(imageUri)
                .withTransition(DrawableTransitionOptions.withCrossFade())
                .withPlaceholder()
                .withOverrideSize(width, height)
                .into(imageView);
    }

    /**
     * Integer.MIN_VALUE is the value of Glide's Target.SIZE_ORIGINAL, so both dimensions ask for
     * the image's original size instead of the view's size.
     */
    @Override
    public final void loadPath(ImageView imageView, String imagePath, ImageLoadCallback callback) {
        if (!imagePath.startsWith("file://") && !imagePath.startsWith("http://") && !imagePath.startsWith("https://")) {
            imagePath = "file:///android_asset/" + imagePath;
        }
        ((ImageRequestManager) Glide.with(context)).load(imagePath)
                .withOverrideSize(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .withPlaceholder()
                .withListener(wrap(callback))
                .into(imageView);
    }

    /**
     * Differs from loadPath only by leaving the size unset, so Glide sizes the image to the
     * ImageView's measured dimensions.
     */
    @Override
    public final void loadFullSize(ImageView imageView, String imagePath, ImageLoadCallback callback) {
        if (!imagePath.startsWith("file://") && !imagePath.startsWith("http://") && !imagePath.startsWith("https://")) {
            imagePath = "file:///android_asset/" + imagePath;
        }
        ((ImageRequestManager) Glide.with(context)).load(imagePath)
                .withPlaceholder()
                .withListener(wrap(callback))
                .into(imageView);
    }

    /**
     * loadPriority is applied through withPriority(), the same call loadDrawable uses.
     */
    @Override
    public final void loadPathWithOptions(ImageView imageView, String imagePath, ImageLoadCallback callback, LoadPriority loadPriority) {
        // Same asset-prefix rule as loadPath.
        if (!imagePath.startsWith("file://") && !imagePath.startsWith("http://") && !imagePath.startsWith("https://")) {
            imagePath = "file:///android_asset/" + imagePath;
        }
        ((ImageRequestManager) Glide.with(context)).load(imagePath)
                .withOverrideSize(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .withPlaceholder()
                .withListener(wrap(callback))
                .withPriority(loadPriority.toGlide())
                .into(imageView);
    }

    /**
     * asBitmap has to come before load so that the builder decodes to Bitmap; there is no priority
     * argument, so Glide's default priority applies.
     */
    @Override
    public final void loadBitmap(String imagePath, ImageLoadCallback callback, ImageTarget<? super Bitmap> target) {
        if (!imagePath.startsWith("file://") && !imagePath.startsWith("http://") && !imagePath.startsWith("https://")) {
            imagePath = "file:///android_asset/" + imagePath;
        }
        ((ImageRequestManager) Glide.with(context)).asBitmap()
                .load(imagePath)
                .withPlaceholder()
                .withListener(wrap(callback))
                .into(wrap(target));
    }

    /**
     * Like loadBitmap, but decodes to Drawable and takes a priority.
     */
    @Override
    public final void loadDrawable(String imagePath, ImageLoadCallback callback, ImageTarget<? super Drawable> target, LoadPriority loadPriority) {
        if (!imagePath.startsWith("file://") && !imagePath.startsWith("http://") && !imagePath.startsWith("https://")) {
            imagePath = "file:///android_asset/" + imagePath;
        }
        ((ImageRequestManager) Glide.with(context)).asDrawable()
                .load(imagePath)
                .withPlaceholder()
                .withPriority(loadPriority.toGlide())
                .withListener(wrap(callback))
                .into(wrap(target));
    }

    @Override
    public final void loadDrawableResized(String imagePath, float width, float height, ImageLoadCallback callback, ImageTarget<? super Drawable> target, LoadPriority loadPriority) {
        // The int casts truncate the float sizes, so 120.9f becomes 120. The override is set
        // before load, and the later with* calls still act on the same options.
        if (!imagePath.startsWith("file://") && !imagePath.startsWith("http://") && !imagePath.startsWith("https://")) {
            imagePath = "file:///android_asset/" + imagePath;
        }
        ((ImageRequestManager) Glide.with(context)).asDrawable()
                .withOverrideSize((int) width, (int) height)
                .load(imagePath)
                .withPlaceholder()
                .withPriority(loadPriority.toGlide())
                .withListener(wrap(callback))
                .into(wrap(target));
    }

    /**
     * Same as loadBitmap, with the given priority added.
     */
    @Override
    public final void loadBitmapWithOptions(String imagePath, ImageLoadCallback callback, ImageTarget<? super Bitmap> target, LoadPriority loadPriority) {
        if (!imagePath.startsWith("file://") && !imagePath.startsWith("http://") && !imagePath.startsWith("https://")) {
            imagePath = "file:///android_asset/" + imagePath;
        }
        ((ImageRequestManager) Glide.with(context)).asBitmap()
                .load(imagePath)
                .withPlaceholder()
                .withListener(wrap(callback))
                .withPriority(loadPriority.toGlide())
                .into(wrap(target));
    }

    /**
     * Hands Glide's request events to the caller's callback, if there is one.
     */
    private static <T> RequestListener<T> wrap(final ImageLoadCallback callback) {
        // A null callback yields a null listener, so the request runs without any listener from
        // this loader.
        return callback == null ? null : new RequestListener<T>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<T> target, boolean isFirstResource) {
                // The GlideException and model are dropped, so the callback learns only that the
                // load failed. Its boolean goes straight back to Glide.
                return callback.onLoadFailed();
            }

            @Override
            public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
                // If the callback returns true, Glide treats the resource as handled and does not
                // pass it to the target.
                return callback.onResourceReady(resource);
            }
        };
    }

    /**
     * Hands the image Glide loaded to the caller's target.
     */
    private static <T> SimpleTarget<T> wrap(final ImageTarget<? super T> target) {
        // The no-argument SimpleTarget asks for the original size unless an override is set. Only
        // success is forwarded; failures reach the caller only through the callback.
        return new SimpleTarget<T>() {
            @Override
            public void onResourceReady(T resource, Transition<? super T> transition) {
                // The target must be non-null, or this throws when the image arrives. Glide's
                // transition is handed over wrapped in a LoadResult.
                target.onResourceReady(resource, new LoadResult(transition));
            }
        };
    }

}
