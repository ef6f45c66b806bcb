package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files of the app: saved card images (in the app's pictures folder), their samples (thumbnails
 * kept for the "my designs" list), paths made loadable by the image loader, sharing Uris.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** The part after the last dot, as written ("" when there is none). */
    public static String getFileExtension(String path) {
        if (path == null) return "";
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name, so "a.b/c" gives "" while
        // "a/c.png" gives "png".
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1);
    }

    public static boolean deleteFile(String path) {
        if (path == null || path.isEmpty()) return false;
        return new File(stripScheme(path)).delete();
    }

    /** A local file path gets "file://"; a path with a scheme or a bare (asset) name is kept. */
    public static String normalizePath(String path) {
        if (path != null && path.startsWith("/")) return "file://" + path;
        return path;
    }

    /** Saves the image as folder/name.(png|jpg) in the app's pictures folder; returns its path. */
    public static String saveImage(Context context, Bitmap bitmap, String folder, String name, Bitmap.CompressFormat format) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is unavailable, and then the same
        // folder name is used inside internal storage.
        if (dir == null) dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        return write(new File(dir, folder), bitmap, name, format);
    }

    /** Saves the card's sample (list thumbnail) in the app's private folder; returns its path. */
    public static String saveSampleImage(Context context, Bitmap bitmap, String folder, String name, Bitmap.CompressFormat format) {
        return write(new File(new File(context.getFilesDir(), folder), "samples"), bitmap, name, format);
    }

    /** The sample's location as stored in a card's JSON. */
    public static String getSampleImagePath(String fileName) {
        return normalizePath(fileName);
    }

    public static Uri getImageUri(String path) {
        return Uri.fromFile(new File(stripScheme(path)));
    }

    private static String write(File dir, Bitmap bitmap, String name, Bitmap.CompressFormat format) {
        // mkdirs also creates missing parent folders; null is returned when the folder neither
        // exists nor can be made.
        if (!dir.exists() && !dir.mkdirs()) return null;
        // Every format other than JPEG is named ".png".
        File file = new File(dir, name + (format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".png"));
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the maximum; PNG ignores it because it is lossless.
            bitmap.compress(format, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String stripScheme(String path) {
        return path.startsWith("file://") ? path.substring("file://".length()) : path;
    }
}
