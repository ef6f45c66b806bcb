/*
 * Reads the image paths of one album from MediaStore, newest first, and gives them to a
 * PhotoGridAdapter. init must run first: it creates the adapter, attaches it to the RecyclerView
 * and keeps the Activity for its content resolver. loadAlbum can then be called for each album
 * change. release detaches the listener and the Activity, after which loadAlbum can no longer be
 * called.
 */
package unnamed;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Fills the picker's grid with the device's photos of an album, read from MediaStore, newest first.
 */
public class PhotoPickerController {

    public PhotoGridAdapter adapter;
    private Activity activity;

    public void init(Activity activity, RecyclerView recyclerView, PhotoGridAdapter.OnSelectionListener listener,
                     int maxCount, int rowCount, int mode) {
        this.activity = activity;
        // The image loader gets the application context rather than the Activity.
        adapter = new PhotoGridAdapter(new ImageLoaderImpl(activity.getApplicationContext()), listener, maxCount);
        recyclerView.setAdapter(adapter);
    }

    public void loadAlbum(AlbumFolder album) {
        String selection = null;
        String[] selectionArgs = null;
        // The recent album has no bucket filter, so it lists every image on external storage.
        if (!AlbumFolder.RECENT_ALBUM_ID.equals(album.id)) {
            selection = MediaStore.Images.Media.BUCKET_ID + "=?";
            selectionArgs = new String[]{album.id};
        }
        ArrayList<String> paths = new ArrayList<>();
        // Asks only for the DATA column, so index 0 below is the file path.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty, and the grid is cleared.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    paths.add(cursor.getString(0));
                }
            } finally {
                // Closed in finally, so a failure while reading still releases the cursor.
                cursor.close();
            }
        }
        adapter.setPaths(paths);
    }

    public ArrayList<String> getSelectedPaths() {
        return adapter.getSelectedPaths();
    }

    /**
     * Stops selection callbacks to the closing screen.
     */
    public void release() {
        // Later taps reach no listener. Because activity becomes null, loadAlbum must not run
        // after this.
        adapter.setListener(null);
        activity = null;
    }
}
