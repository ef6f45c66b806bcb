/*
 * Has one hook per load outcome; the resource arrives untyped, as an Object.
 */
package unnamed;

/**
 * Callback of an ImageLoader request: told when the image is ready or could not be loaded.
 * Returning true consumes the event, so the target is not told.
 */
public interface ImageLoadCallback {

    boolean onResourceReady(Object resource);

    boolean onLoadFailed();
}
