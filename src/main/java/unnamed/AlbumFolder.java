/*
 * An album row for the gallery picker: its id, display name and the image path used as its cover.
 */
package unnamed;

/**
 * A gallery album: a MediaStore bucket, or every image for RECENT_ALBUM_ID.
 */
public class AlbumFolder {

    public static final String RECENT_ALBUM_ID = "recent";

    public final String id;
    public final String name;
    public final String coverPath;

    public AlbumFolder(String id, String name, String coverPath) {
        this.id = id;
        this.name = name;
        this.coverPath = coverPath;
    }
}
