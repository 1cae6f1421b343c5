package com.belnofen.wallpaper.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belnofen.wallpaper.utils.Utils;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** The app's HTTP answers come on OkHttp threads, posted to the main looper. */
final class Harness {
    static void startServer() throws Exception {
        stubserver.ContentServer.start(Integer.getInteger("http.proxyPort"));
        settle();   // answers left by an earlier test come in first
    }

    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        for (shadowOf(Looper.getMainLooper()).idle(); !condition.call(); shadowOf(Looper.getMainLooper()).idle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Until all requests of the app's client are answered and handled. */
    static void settle() throws Exception {
        until(() -> Utils.sOkHttpClient.dispatcher().runningCallsCount() + Utils.sOkHttpClient.dispatcher().queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the screen the intent opens. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void assertStore(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString(), intent.getDataString().matches("(market|https)://.*id=com\\.belnofen\\.wallpaper"));
    }
}
