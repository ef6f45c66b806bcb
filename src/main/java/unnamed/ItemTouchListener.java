/*
 * Receives a list's drag moves, swipes and drag ends by adapter position.
 */
package unnamed;

public interface ItemTouchListener {
    void onItemMoved(int fromPosition, int toPosition);

    void onItemSwiped(int position);

    void onDragEnd();
}
