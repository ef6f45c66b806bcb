/*
 * Loads an asset file into a String. It reads in 8 KiB chunks into a buffer until read returns -1,
 * then decodes the bytes as UTF-8.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a text file bundled in assets/. */
public final class AssetReader {
    private AssetReader() {
    }

    /** The file's text (UTF-8), or null when it cannot be read. */
    public static String readFromAssets(Context context, String fileName) {
        // Try-with-resources closes the stream on success and on an IOException alike.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
