package com.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.nra.biodatamaker.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run; its name is not a test name):
 * <pre>mvn -B test -Dtest=AppStartRun -Dsurefire.failIfNoSpecifiedTests=false</pre>
 * Starts the backend stand-in on 127.0.0.1 with the app's server setting pointing at it, launches
 * the manifest's launcher activity, lets the splash timers run in real time until the main screen
 * shows, and writes a PNG of each screen it passes to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartRun {

    private static BackendServer server;
    /**
     * Resolved against the working directory of the test process.
     */
    private final File screens = new File("target/screens");

    @BeforeClass
    public static void startServer() throws IOException {
        // Before the application starts, so its own start-up requests reach the stand-in too.
        server = BackendServer.start().useAsAppServer();
        System.out.println("Backend stand-in at " + server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void startApp() throws Exception {
        screens.mkdirs();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        // The class is loaded by the name in the manifest, so the run follows whatever launcher
        // activity the manifest names.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // A condition that is never true makes run a plain wait, here one second so the splash has
        // drawn before its snapshot.
        run(1000, () -> false);
        snap(splash, "1_splash");

        // The splash counts down (10 s on a first run); it may show the launcher ad first.
        final View launcherAd = splash.findViewById(R.id.launcherAdView);
        // Waits up to 30 s for the ad to show or another activity to start; peek leaves that
        // intent in place for getNextStartedActivity below.
        run(30000, () -> launcherAd.getVisibility() == View.VISIBLE || shadowOf(splash).peekNextStartedActivity() != null);
        if (launcherAd.getVisibility() == View.VISIBLE) {
            run(1500, () -> false);
            snap(splash, "2_launcher_ad");
            run(15000, () -> shadowOf(splash).peekNextStartedActivity() != null);
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash did not open the main screen", next);
        assertEquals(NEWBusinessCardMainActivity.class.getName(), next.getComponent().getClassName());

        final NEWBusinessCardMainActivity main = Robolectric.buildActivity(NEWBusinessCardMainActivity.class, next).setup().get();
        // Waits up to 15 s for advertisePager to get an adapter, then 3 s more before the
        // snapshot.
        run(15000, () -> main.advertisePager.getAdapter() != null);
        run(3000, () -> false);
        snap(main, "3_main");
        System.out.println("Screens written to " + screens.getAbsolutePath());
    }

    /** Runs the main looper in real time until the condition holds or the time is up. */
    private static void run(long millis, BooleanSupplier done) throws InterruptedException {
        // Each step moves both clocks by 50 ms; the loop ends at the deadline without failing, so
        // the caller's next assert reports a screen that never came.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private void snap(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // At least 1 by 1, since createBitmap rejects a zero width or height from a view that has
        // not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
