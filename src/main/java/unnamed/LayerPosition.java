/*
 * Serializable record of a layer reorder: a from and a to index, or a nested list of such records
 * for a batch. The fields are boxed Integers, so a record built with the empty constructor has
 * null positions rather than 0.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/** A layer move (from, to) recorded as an edit step; layerPositionList holds a batch of moves. */
public class LayerPosition implements Serializable {
    private Integer fromPosition;
    private Integer toPosition;
    private ArrayList<LayerPosition> layerPositionList;

    public LayerPosition() {
    }

    /**
     * The int arguments are autoboxed into the Integer fields, so positions set here are never
     * null.
     */
    public LayerPosition(int fromPosition, int toPosition) {
        this.fromPosition = fromPosition;
        this.toPosition = toPosition;
    }

    public Integer getFromPosition() {
        return fromPosition;
    }

    public void setFromPosition(Integer fromPosition) {
        this.fromPosition = fromPosition;
    }

    public Integer getToPosition() {
        return toPosition;
    }

    public void setToPosition(Integer toPosition) {
        this.toPosition = toPosition;
    }

    public ArrayList<LayerPosition> getLayerPositionList() {
        return layerPositionList;
    }

    public void setLayerPositionList(ArrayList<LayerPosition> layerPositionList) {
        this.layerPositionList = layerPositionList;
    }

    public void setAllValues(LayerPosition other) {
        this.fromPosition = other.fromPosition;
        this.toPosition = other.toPosition;
        // The nested list is shared by reference, not copied, so later changes to it show in both
        // records.
        this.layerPositionList = other.layerPositionList;
    }

    @Override
    public String toString() {
        // Nested records print through their own toString, so a batch prints all of its moves.
        return "LayerPosition{fromPosition=" + fromPosition + ", toPosition=" + toPosition + ", layerPositionList=" + layerPositionList + "}";
    }
}
