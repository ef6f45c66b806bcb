/*
 * Carries the Glide transition that came with a loaded image back to the caller.
 */
package unnamed;

import com.bumptech.glide.request.transition.Transition;

/**
 * The transition Glide delivered with a loaded image.
 */
public final class LoadResult {

    final Transition<?> transition;

    LoadResult(Transition<?> transition) {
        this.transition = transition;
    }
}
