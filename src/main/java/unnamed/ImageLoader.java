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
     * @param callback  {@link ImageLoadCallback} handle image loading success and
     *                  errors
     */
    void loadPath(ImageView imageView, String imagePath,
                  ImageLoadCallback callback);

    /**
     * Image loading that can be used to load an image into an {@link ImageView}
     * without overriding its size.
     *
     * @param imageView target to load image
     * @param imagePath Path of the image to be loaded
     * @param callback  {@link ImageLoadCallback} handle image loading success and
     *                  errors
     */
    void loadFullSize(ImageView imageView, String imagePath,
                      ImageLoadCallback callback);

    /**
     * Image loading that can be used to load an image with a {@link LoadPriority}
     *
     * @param imageView target to load image
     * @param imagePath Path of the image to be loaded
     * @param callback  {@link ImageLoadCallback} handle image loading success and errors
     * @param loadPriority   {@link LoadPriority} to apply when loading
     */
    void loadPathWithOptions(ImageView imageView, String imagePath,
                             ImageLoadCallback callback, LoadPriority loadPriority);

    /**
     * Image loading that can be used to load an image to {@link android.graphics.drawable.Drawable} asynchronously
     * and resize to width and height provided.
     *
     * @param imagePath      Path of the image to be loaded
     * @param callback       {@link ImageLoadCallback} handle image loading success and errors
     * @param target         {@link ImageTarget}
     * @param loadPriority   {@link LoadPriority} to apply when loading {@link android.graphics.drawable.Drawable}.
     */
    void loadDrawableResized(String imagePath, float width, float height, ImageLoadCallback callback,
                             ImageTarget<? super Drawable> target, LoadPriority loadPriority);

    /**
     * Image loading that can be used to load an image to {@link android.graphics.Bitmap} asynchronously
     *
     * @param imagePath Path of the image to be loaded
     * @param callback  {@link ImageLoadCallback} handle image loading success and errors
     * @param target    {@link ImageTarget}
     */
    void loadBitmap(String imagePath, ImageLoadCallback callback,
                    ImageTarget<? super Bitmap> target);

    /**
     * Image loading that can be used to load an image to {@link android.graphics.drawable.Drawable}
     * using {@link ImageRequestBuilder#withPriority(com.bumptech.glide.Priority)} asynchronously
     *
     * @param imagePath          Path of the image to be loaded
     * @param callback           {@link ImageLoadCallback} handle image loading success and errors
     * @param target             {@link ImageTarget}
     * @param loadPriority   {@link LoadPriority} to apply when loading {@link android.graphics.drawable.Drawable}.
     */
    void loadDrawable(String imagePath, ImageLoadCallback callback,
                      ImageTarget<? super Drawable> target, LoadPriority loadPriority);

    /**
     * Image loading that can be used to load an image to {@link android.graphics.Bitmap}
     * using {@link ImageRequestBuilder#withPriority(com.bumptech.glide.Priority)} asynchronously
     *
     * @param imagePath          Path of the image to be loaded
     * @param callback           {@link ImageLoadCallback} handle image loading success and errors
     * @param target             {@link ImageTarget}
     * @param loadPriority   {@link LoadPriority} to apply when loading {@link android.graphics.Bitmap}.
     */
    void loadBitmapWithOptions(String imagePath, ImageLoadCallback callback,
                               ImageTarget<? super Bitmap> target, LoadPriority loadPriority);

}
