/*
 * Checks the image loader against four sources: an asset path with no scheme, a local file, a
 * server URL and a missing file. All tests share one callback that stores a delivered resource in
 * ready or sets failed. waitFor idles the main looper until one of the references it is given is
 * filled. Tests that pass their own ImageTarget record delivery there instead, so the assertions
 * measure the exact bitmap or drawable returned. Only the server test starts the fake backend, and
 * tearDown stops it if it was started.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's image loader on Glide: assets, local files and server images arrive; a missing one fails. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderImplTest {

    private final ImageLoader loader = new ImageLoaderImpl(RuntimeEnvironment.getApplication());
    private final AtomicReference<Object> ready = new AtomicReference<>();
    private final AtomicReference<Boolean> failed = new AtomicReference<>();
    private BackendServer server;

    /**
     * Both methods return false, and the results are kept only in ready and failed for the
     * assertions.
     */
    private final ImageLoadCallback callback = new ImageLoadCallback() {
        @Override
        public boolean onResourceReady(Object resource) {
            ready.set(resource);
            return false;
        }

        @Override
        public boolean onLoadFailed() {
            failed.set(true);
            return false;
        }
    };

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /**
     * Returns as soon as any of the given references is non-null, or quietly after 10 seconds; the
     * assertions after the call then decide the outcome.
     */
    private void waitFor(AtomicReference<?>... refs) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            for (AtomicReference<?> ref : refs) if (ref.get() != null) return;
            Thread.sleep(10);
        }
    }

    @Test
    public void pathWithoutSchemeLoadsFromAssetsIntoView() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The path has no scheme; the test expects it read from the app's assets and set on the
        // view as a BitmapDrawable.
        loader.loadPath(view, "offline/bg_1.png", callback);
        waitFor(ready, failed);
        assertTrue(ready.get() instanceof BitmapDrawable);
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void localFileReachesTarget() throws Exception {
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 5 by 3 image, so the width of 5 checked below shows that this file's own pixels
            // were decoded.
            Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final AtomicReference<Object> delivered = new AtomicReference<>();
        loader.loadDrawable("file://" + file.getAbsolutePath(), callback, new ImageTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, LoadResult result) {
                delivered.set(resource);
            }
        }, LoadPriority.IMMEDIATE);
        waitFor(delivered, failed);
        assertNull(failed.get());
        assertEquals(5, ((Drawable) delivered.get()).getIntrinsicWidth());
    }

    @Test
    public void serverImageGoesToTheServerSetting() throws Exception {
        // Started before the load so the request gets an answer; the width of 8 asserted below
        // comes from the image the server returns.
        server = BackendServer.start().useAsAppServer();
        final AtomicReference<Object> delivered = new AtomicReference<>();
        loader.loadBitmapWithOptions("https://templates.example/backend/image_bucket/resource/img_loader_sample.png", callback,
                new ImageTarget<Object>() {
                    @Override
                    public void onResourceReady(Object resource, LoadResult result) {
                        delivered.set(resource);
                    }
                }, LoadPriority.LOW);
        waitFor(delivered, failed);
        assertEquals(8, ((Bitmap) delivered.get()).getWidth());
    }

    @Test
    public void missingImageReachesOnLoadFailed() throws Exception {
        // No file exists at this path, so only onLoadFailed should fire and ready must stay null.
        loader.loadDrawable("file:///no/such/photo.png", callback, new ImageTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, LoadResult result) {
                ready.set(resource);
            }
        }, LoadPriority.IMMEDIATE);
        waitFor(ready, failed);
        assertEquals(Boolean.TRUE, failed.get());
        assertNull(ready.get());
    }
}
