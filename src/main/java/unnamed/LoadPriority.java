/*
 * Maps each ImageLoader priority onto the Glide Priority constant with the same name, through
 * valueOf on name().
 */
package unnamed;

import com.bumptech.glide.Priority;

/**
 * Priority of an ImageLoader request; the same order as Glide's Priority.
 */
public enum LoadPriority {
    IMMEDIATE, HIGH, NORMAL, LOW;

    Priority toGlide() {
        return Priority.valueOf(name());
    }
}
