package unnamed;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Module without custom configuration.
 */
public final class ImageLoaderModule extends AppGlideModule {

}
