package com.ui.fragment.sticker.new_ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;

import com.nra.biodatamaker.R;
import com.ui.fragment.background.new_ui.BackgroundActivityPortrait;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import unnamed.SessionManager;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** TEMPORARY (REVIEW-E): counts requests after a 400 for an unknown token. */
@RunWith(RobolectricTestRunner.class)
public class ReveTmpCheckTest {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start().useAsAppServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private void run(Class<? extends android.app.Activity> cls, int tabs) throws Exception {
        server.hits.clear();
        SessionManager.getInstance().setSessionToken("never-issued");
        Bundle bundle = new Bundle();
        bundle.putInt("orientation", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("bundle", bundle);
        android.app.Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        TabLayout t = a.findViewById(R.id.tabLayout);
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("REVE " + cls.getSimpleName() + " tabs=" + t.getTabCount() + " hits=" + server.hits);
    }

    @Test
    public void sticker() throws Exception {
        run(StickerActivityPortrait.class, 2);
    }

    @Test
    public void background() throws Exception {
        run(BackgroundActivityPortrait.class, 3);
    }

    @Test
    public void stickerExpired() throws Exception {
        server.hits.clear();
        SessionManager.getInstance().setSessionToken(server.issueToken());
        server.expireTokens();
        Bundle bundle = new Bundle();
        bundle.putInt("orientation", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerActivityPortrait.class).putExtra("bundle", bundle);
        android.app.Activity a = Robolectric.buildActivity(StickerActivityPortrait.class, intent).setup().get();
        TabLayout t = a.findViewById(R.id.tabLayout);
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("REVE expired tabs=" + t.getTabCount() + " hits=" + server.hits);
    }
}
