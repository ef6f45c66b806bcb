/*
 * Generic receiver; a LoadResult comes with each delivered resource.
 */
package unnamed;

/**
 * Receives the image an ImageLoader request loaded for a path.
 */
public abstract class ImageTarget<T> {

    public abstract void onResourceReady(T resource, LoadResult result);
}
