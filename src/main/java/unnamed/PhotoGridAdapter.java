/*
 * Binds gallery file paths to grid cells and keeps the set of selected paths. setPaths and
 * setSelectedPaths replace the contents and redraw the whole grid. A tap calls toggle, which
 * changes the selection within maxCount and tells the listener; only that cell is then redrawn.
 * getSelectedPaths hands out a copy, so callers cannot change the adapter's selection.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nra.biodatamaker.R;

import java.util.ArrayList;

/**
 * Grid of gallery photos; a tap selects a photo (up to maxCount) or deselects it, and the
 * listener hears of each change.
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoViewHolder> {

    public interface OnSelectionListener {
        void onSelected(String path);

        void onDeselected(String path);

        void onCountChanged(int count);
    }

    /**
     * Every path in the current album, in display order.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    /**
     * Selected paths in the order they were chosen, since additions append at the end.
     */
    private final ArrayList<String> selectedPaths = new ArrayList<>();
    private final ImageLoader imageLoader;
    private final int maxCount;
    private OnSelectionListener listener;

    PhotoGridAdapter(ImageLoader imageLoader, OnSelectionListener listener, int maxCount) {
        this.imageLoader = imageLoader;
        this.listener = listener;
        this.maxCount = maxCount;
    }

    void setPaths(ArrayList<String> newPaths) {
        paths.clear();
        paths.addAll(newPaths);
        notifyDataSetChanged();
    }

    /**
     * Replaces the selection without any listener callbacks, for example to restore an earlier
     * pick; it is not checked against maxCount.
     */
    public void setSelectedPaths(ArrayList<String> selected) {
        selectedPaths.clear();
        selectedPaths.addAll(selected);
        notifyDataSetChanged();
    }

    ArrayList<String> getSelectedPaths() {
        // Returns a copy, so later taps do not change a list a caller already holds.
        return new ArrayList<>(selectedPaths);
    }

    void setListener(OnSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.obgallerylib_item_photo, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, int position) {
        final String path = paths.get(position);
        imageLoader.loadFullSize(holder.photoImage, "file://" + path, null);
        holder.photoCheck.setVisibility(selectedPaths.contains(path) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(path);
                // Reads the holder's position at click time, not the bound position, so the right
                // cell is redrawn after the list shifts.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    /**
     * Example with maxCount 2 and "a" and "b" selected. Tapping "a" removes it, calls onDeselected
     * and reports a count of 1. Tapping a new "c" while two are selected changes nothing and sends
     * no callback.
     */
    private void toggle(String path) {
        if (selectedPaths.remove(path)) {
            if (listener != null) {
                listener.onDeselected(path);
            }
        } else if (selectedPaths.size() < maxCount) {
            selectedPaths.add(path);
            if (listener != null) {
                listener.onSelected(path);
            }
        } else {
            // Selection is full, so no count callback is sent.
            return;
        }
        if (listener != null) {
            listener.onCountChanged(selectedPaths.size());
        }
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        final ImageView photoImage;
        final View photoCheck;

        PhotoViewHolder(View itemView) {
            super(itemView);
            photoImage = (ImageView) itemView.findViewById(R.id.photoImage);
            photoCheck = itemView.findViewById(R.id.photoCheck);
        }
    }
}
