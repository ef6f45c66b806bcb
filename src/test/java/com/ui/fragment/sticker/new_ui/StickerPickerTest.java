package com.ui.fragment.sticker.new_ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.nra.biodatamaker.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import unnamed.StickerListFragment;
import unnamed.StickerMainFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's sticker picker: one tab per sticker catalog, a tap returns the sticker's path. */
@RunWith(RobolectricTestRunner.class)
public class StickerPickerTest {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Before the application starts: every request goes to the stand-in.
        server = BackendServer.start().useAsAppServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void showsOneTabPerStickerCatalogAndReturnsTheTappedSticker() {
        Bundle bundle = new Bundle();
        bundle.putInt("orientation", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerActivityPortrait.class).putExtra("bundle", bundle);
        StickerActivityPortrait activity = Robolectric.buildActivity(StickerActivityPortrait.class, intent).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("Shapes", tabs.getTabAt(0).getText().toString());
        assertEquals("Icons", tabs.getTabAt(1).getText().toString());

        StickerMainFragment main = (StickerMainFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(StickerMainFragment.class.getName());
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment f : main.getChildFragmentManager().getFragments()) {
                if (f instanceof StickerListFragment && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.listAllBg);
                    return list[0].getChildCount() == 2;
                }
            }
            return false;
        });
        list[0].getChildAt(0).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://media.example/app_backend/image_bucket/resource/sticker_shape_1.png",
                shadowOf(activity).getResultIntent().getStringExtra("img_path"));
    }

    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
