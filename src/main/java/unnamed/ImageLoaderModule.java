package unnamed;

/**
 * Module without custom configuration.
 */
public final class ImageLoaderModule extends hw {

}
