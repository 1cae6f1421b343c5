/*
 * Opens the offer-wall activity against a local content server and checks it against
 * offerwall.json. There must be one tab per category, and each tab must hold one row per offer,
 * skipping the asking app's own. Each row's title and description must match, and a tap must open
 * the offer's link. openAndWait waits for the loading dialog shown at start to close before any
 * check. With no network that dialog still closes, leaving no tabs and no pager adapter.
 */
package com.belnofen.wallpaper.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnofen.wallpaper.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ADMarketActivityTest {

    @Before
    public void setUp() throws Exception {
        // The server listens on the port given by the http.proxyPort system property.
        stubserver.ContentServer.start(Integer.getInteger("http.proxyPort"));
        // as on a device (Robolectric leaves it null); the request carries it
        Settings.Secure.putString(getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123abcd");
    }

    private static ADMarketActivity openAndWait() throws Exception {
        ADMarketActivity activity = Robolectric.buildActivity(ADMarketActivity.class).setup().get();
        // The latest dialog is the one the activity shows while loading.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Up to 200 rounds of idle plus a 50 ms sleep give the load about 10 s to close the
        // dialog.
        for (int i = 0; i < 200 && dialog.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(dialog.isShowing());
        return activity;
    }

    @Test
    public void showsOneTabPerCategoryAndARowTapOpensItsLink() throws Exception {
        ADMarketActivity activity = openAndWait();
        JSONObject categories = new JSONObject(new String(Files.readAllBytes(
                Paths.get(System.getProperty("stub.data"), "offerwall.json")), "UTF-8")).getJSONObject("categories");
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(categories.length(), tabs.getTabCount());
        for (int t = 0; t < tabs.getTabCount(); t++) {
            String name = String.valueOf(tabs.getTabAt(t).getText());
            // The tab text is used as the category key, so titles must match the JSON keys exactly
            // or getJSONArray throws.
            JSONArray offers = categories.getJSONArray(name);
            pager.setCurrentItem(t);
            // Idling after selecting the page lets the pager create that page's fragment view.
            shadowOf(Looper.getMainLooper()).idle();
            // Asks the adapter for the fragment at position t and reads its root view as the
            // ListView.
            ListView list = (ListView) ((Fragment) pager.getAdapter().instantiateItem(pager, t)).getView();
            ListAdapter rows = list.getAdapter();
            // row advances only for offers that are shown, keeping adapter positions aligned with
            // the filtered offers.
            int row = 0;
            for (int i = 0; i < offers.length(); i++) {
                JSONObject offer = offers.getJSONObject(i);
                // The server leaves out the offers of the asking app itself.
                if (!offer.getString("package").equals(activity.getPackageName())) {
                    View view = rows.getView(row++, null, list);
                    assertEquals(offer.getString("title"), ((TextView) view.findViewById(R.id.ad_title)).getText().toString());
                    assertEquals(offer.getString("description"), ((TextView) view.findViewById(R.id.ad_description)).getText().toString());
                    view.performClick();
                    Intent opened = shadowOf(activity).getNextStartedActivity();
                    assertEquals(Intent.ACTION_VIEW, opened.getAction());
                    assertEquals(offer.getString("tgurl"), opened.getDataString());
                }
            }
            // Every shown offer was matched, and the adapter holds no extra rows.
            assertEquals(row, rows.getCount());
        }
    }

    @Test
    public void offlineClosesTheDialogAndShowsNoTabs() throws Exception {
        // A null active network makes the device read as offline before the activity starts.
        shadowOf(getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ADMarketActivity activity = openAndWait();
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabCount());
        assertNull(((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter());
    }
}
