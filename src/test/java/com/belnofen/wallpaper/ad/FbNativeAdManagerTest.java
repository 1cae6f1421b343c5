/*
 * Registers two listeners on the shared ad manager, loads, and checks that a failed batch reaches
 * both in registration order and leaves no ad.
 */
package com.belnofen.wallpaper.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FbNativeAdManagerTest {

    @Test
    public void everyListenerHearsTheFailedBatchAndThereIsNoAd() {
        final List<String> heard = new ArrayList<String>();
        FbNativeAdManager manager = FbNativeAdManager.getInstance();
        for (final String name : new String[]{"first", "second"}) {
            manager.registListen(new FbNativeAdManager.FbNativeAdListener() {
                @Override
                public void adLoaded() {
                    heard.add(name + " loaded");
                }

                @Override
                public void adLoadFaild() {
                    heard.add(name + " failed");
                }
            });
        }
        manager.loadAd();
        // The ad library posts its no-fill error to the main looper, so idling it delivers the
        // failure before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly two entries: each listener heard the failure once and neither heard a load.
        assertEquals("[first failed, second failed]", heard.toString());
        assertNull(manager.getAd());
    }
}
