package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Implements ImageLoader on top of ImageRequestManager. Every method here shows the app
 * placeholder while the image loads.
 */
public final class ImageLoaderImpl implements ImageLoader {

    private Context context;

    /**
     * The context is kept for the object's lifetime and passed to ah.b on every load call.
     */
    public ImageLoaderImpl(Context context) {
        this.context = context;
    }

    /**
     * The Uri is used as given, with no asset prefix. This is the only method that sets a
     * transition.
     */
    @Override
    public final void loadUri(ImageView imageView, Uri imageUri, int width, int height) {
        ((ImageRequestManager) ah.b(context)).load(imageUri)
                .withTransition(gj.b())
                .withPlaceholder()
                .withOverrideSize(width, height)
                .a(imageView);
    }

    /**
     * Both override dimensions are Integer.MIN_VALUE here, while loadFullSize sets no override
     * size at all.
     */
    @Override
    public final void loadPath(ImageView imageView, String imagePath, ij<Drawable> callback) {
        if (!imagePath.startsWith("file://") && !imagePath.startsWith("http://") && !imagePath.startsWith("https://")) {
            imagePath = "file:///android_asset/" + imagePath;
        }
        ((ImageRequestManager) ah.b(context)).load(imagePath)
                .withOverrideSize(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .withPlaceholder()
                .withListener(callback)
                .a(imageView);
    }

    @Override
    public final void loadFullSize(ImageView imageView, String imagePath, ij<Drawable> callback) {
        if (!imagePath.startsWith("file://") && !imagePath.startsWith("http://") && !imagePath.startsWith("https://")) {
            imagePath = "file:///android_asset/" + imagePath;
        }
        ((ImageRequestManager) ah.b(context)).load(imagePath)
                .withPlaceholder()
                .withListener(callback)
                .a(imageView);
    }

    /**
     * loadPriority is applied through transform(), the same call loadDrawable uses for its
     * transformation.
     */
    @Override
    public final void loadPathWithOptions(ImageView imageView, String imagePath, ij<Drawable> callback, al loadPriority) {
        if (!imagePath.startsWith("file://") && !imagePath.startsWith("http://") && !imagePath.startsWith("https://")) {
            imagePath = "file:///android_asset/" + imagePath;
        }
        ((ImageRequestManager) ah.b(context)).load(imagePath)
                .withOverrideSize(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .withPlaceholder()
                .withListener(callback)
                .transform(loadPriority)
                .a(imageView);
    }

    /**
     * Delivers a Bitmap to the given target instead of an ImageView.
     */
    @Override
    public final void loadBitmap(String imagePath, ij<Bitmap> callback, it<Bitmap> target) {
        if (!imagePath.startsWith("file://") && !imagePath.startsWith("http://") && !imagePath.startsWith("https://")) {
            imagePath = "file:///android_asset/" + imagePath;
        }
        ((ImageRequestManager) ah.b(context)).asBitmap()
                .load(imagePath)
                .withPlaceholder()
                .withListener(callback)
                .a(target);
    }

    @Override
    public final void loadDrawable(String imagePath, ij<Drawable> callback, it<Drawable> target, al transformation) {
        if (!imagePath.startsWith("file://") && !imagePath.startsWith("http://") && !imagePath.startsWith("https://")) {
            imagePath = "file:///android_asset/" + imagePath;
        }
        ((ImageRequestManager) ah.b(context)).asDrawable()
                .load(imagePath)
                .withPlaceholder()
                .transform(transformation)
                .withListener(callback)
                .a(target);
    }

    /**
     * The float sizes are truncated toward zero by the int cast, e.g. 120.7f becomes 120. Here the
     * override size is set before load(), unlike the other methods.
     */
    @Override
    public final void loadDrawableResized(String imagePath, float width, float height, ij<Drawable> callback, it<Drawable> target, al transformation) {
        if (!imagePath.startsWith("file://") && !imagePath.startsWith("http://") && !imagePath.startsWith("https://")) {
            imagePath = "file:///android_asset/" + imagePath;
        }
        ((ImageRequestManager) ah.b(context)).asDrawable()
                .withOverrideSize((int) width, (int) height)
                .load(imagePath)
                .withPlaceholder()
                .transform(transformation)
                .withListener(callback)
                .a(target);
    }

    @Override
    public final void loadBitmapWithOptions(String imagePath, ij<Bitmap> callback, it<Bitmap> target, al loadPriority) {
        if (!imagePath.startsWith("file://") && !imagePath.startsWith("http://") && !imagePath.startsWith("https://")) {
            imagePath = "file:///android_asset/" + imagePath;
        }
        ((ImageRequestManager) ah.b(context)).asBitmap()
                .load(imagePath)
                .withPlaceholder()
                .withListener(callback)
                .transform(loadPriority)
                .a(target);
    }

}
