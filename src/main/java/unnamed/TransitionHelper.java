/*
 * Turns a view into a pair of itself and its transition name and appends it; null views are
 * skipped, so optional views need no check.
 */
package unnamed;

import android.support.v4.util.Pair;
import android.view.View;

import java.util.List;

/**
 * Collects the views that take part in a shared-element transition.
 */
public final class TransitionHelper {

    private TransitionHelper() {
    }

    public static void addIfNotNull(View view, List<Pair<View, String>> participants) {
        if (view != null) {
            participants.add(new Pair<>(view, view.getTransitionName()));
        }
    }
}
