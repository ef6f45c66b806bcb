/*
 * Adapters call the overload that matches what they pass. A String second argument selects the
 * String overload over the Object one at compile time.
 */
package unnamed;

import android.view.View;

/**
 * Click callbacks of the list adapters: a row with its item, a row with a text value, a plain
 * view (header tiles) and a checked/delete toggle.
 */
public interface ItemClickListener {
    void onItemClick(int position, Object item);

    void onItemClick(int position, String value);

    void onItemClick(View view, int position);

    void onItemChecked(int position, Boolean isChecked);
}
