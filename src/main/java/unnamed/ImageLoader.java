package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Loads images into views and targets, showing a placeholder while loading.
 */
@SuppressWarnings("unused")
public interface ImageLoader {

    /**
     * Image loading that can be used to request an image using {@link Uri}.
     *
     * @param imageView target to load image
     * @param imageUri  {@link Uri} of the image
     * @param width     requested width
     * @param height    requested height
     */
    void loadUri(ImageView imageView, Uri imageUri, int width, int height);

    /**
     * Image loading that can be used to load an image into an {@link ImageView},
     * with both override dimensions set to {@link Integer#MIN_VALUE}.
     *
     * @param imageView target to load image
     * @param imagePath Path of the image to be loaded
     * @param callback  {@link ij} handle image loading success and
     *                  errors
     */
    void loadPath(ImageView imageView, String imagePath,
                  ij<Drawable> callback);

    /**
     * Image loading that can be used to load an image into an {@link ImageView}
     * without overriding its size.
     *
     * @param imageView target to load image
     * @param imagePath Path of the image to be loaded
     * @param callback  {@link ij} handle image loading success and
     *                  errors
     */
    void loadFullSize(ImageView imageView, String imagePath,
                      ij<Drawable> callback);

    /**
     * Image loading that can be used to load an image with a transformation {@link al}
     *
     * @param imageView target to load image
     * @param imagePath Path of the image to be loaded
     * @param callback  {@link ij} handle image loading success and errors
     * @param loadPriority   {@link al} to apply when loading
     */
    void loadPathWithOptions(ImageView imageView, String imagePath,
                             ij<Drawable> callback, al loadPriority);

    /**
     * Image loading that can be used to load an image to {@link android.graphics.drawable.Drawable} asynchronously
     * and resize to width and height provided.
     *
     * @param imagePath      Path of the image to be loaded
     * @param callback       {@link ij} handle image loading success and errors
     * @param target         {@link it}
     * @param transformation Load transform to be applied when loading {@link android.graphics.drawable.Drawable}.
     */
    void loadDrawableResized(String imagePath, float width, float height, ij<Drawable> callback,
                             it<Drawable> target, al transformation);

    /**
     * Image loading that can be used to load an image to {@link android.graphics.Bitmap} asynchronously
     *
     * @param imagePath Path of the image to be loaded
     * @param callback  {@link ij} handle image loading success and errors
     * @param target    {@link it}
     */
    void loadBitmap(String imagePath, ij<Bitmap> callback,
                    it<Bitmap> target);

    /**
     * Image loading that can be used to load an image to {@link android.graphics.drawable.Drawable}
     * using {@link ImageRequestBuilder#transform(al)} asynchronously
     *
     * @param imagePath          Path of the image to be loaded
     * @param callback           {@link ij} handle image loading success and errors
     * @param target             {@link it}
     * @param transformation Load transform to be applied when loading {@link android.graphics.drawable.Drawable}.
     */
    void loadDrawable(String imagePath, ij<Drawable> callback,
                      it<Drawable> target, al transformation);

    /**
     * Image loading that can be used to load an image to {@link android.graphics.Bitmap}
     * using {@link ImageRequestBuilder#transform(al)} asynchronously
     *
     * @param imagePath          Path of the image to be loaded
     * @param callback           {@link ij} handle image loading success and errors
     * @param target             {@link it}
     * @param transformation Load transform to be applied when loading {@link android.graphics.Bitmap}.
     */
    void loadBitmapWithOptions(String imagePath, ij<Bitmap> callback,
                               it<Bitmap> target, al transformation);

}
