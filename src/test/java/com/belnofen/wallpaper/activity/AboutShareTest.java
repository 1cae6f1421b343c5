/*
 * Robolectric tests of the drawer's about, share and rate items and of the picture pager's share
 * button. setUp starts the Harness server and then builds a fresh main screen. Each test selects
 * drawer items through drawer(), which returns the intent the selection started. shared() checks
 * that such an intent is a chooser and returns the text it shares. tearDown hands cleanup to
 * Harness.settle after each test.
 */
package com.belnofen.wallpaper.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.utils.Helper;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.ArrayList;

/** About and privacy, share and rate, from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class AboutShareTest {
    private WallPAperMainActivity main;

    @Before
    public void setUp() throws Exception {
        // Started before the main screen is built, so the requests made during its setup have a
        // server to reach.
        Harness.startServer();
        main = Robolectric.buildActivity(WallPAperMainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        Harness.settle();
    }

    @Test
    public void aboutShowsVersionAndPrivacyLoadsPage() throws Exception {
        Activity about = Harness.open(AboutActivity.class, drawer(R.id.nav_scroller_hidden_toolbar));
        // The expected text is the versionName declared in the manifest.
        assertEquals("3.09", ((TextView) about.findViewById(R.id.tv_version_code)).getText().toString()); // manifest
        about.findViewById(R.id.ll_privacy).performClick();
        Activity privacy = Harness.open(PrivacyActivity.class, shadowOf(about).getNextStartedActivity());
        String url = shadowOf((WebView) privacy.findViewById(R.id.wv_privacy)).getLastLoadedUrl();
        // The URL doubles as the failure message, and the page fetched from it must contain the
        // policy heading.
        assertTrue(url, Helper.getStringFromUrl(url).contains("Privacy policy"));
    }

    @Test
    public void drawerSharesAndRatesAndPagerShares() throws Exception {
        assertTrue(shared(drawer(R.id.nav_share)).endsWith("id=" + main.getPackageName()));
        // The five-star item must start a store intent, as Harness.assertStore checks it.
        Harness.assertStore(drawer(R.id.nav_praise_five_star));
        // a one-picture pager, as CategoryActivity opens it
        Harness.until(() -> !main.hotList.isEmpty());
        Intent intent = new Intent(main, ImagePagerActivity.class).putExtra("from", "Category").putExtra("position", 0)
                .putParcelableArrayListExtra("data", new ArrayList<>(main.hotList.subList(0, 1)));
        Activity pager = Harness.open(ImagePagerActivity.class, intent);
        pager.findViewById(R.id.btn_share).performClick();
        // (?s) lets . match line breaks, so the link may sit anywhere in a multi-line text.
        assertTrue(shared(shadowOf(pager).getNextStartedActivity()).matches("(?s).*https?://.*"));
    }

    private Intent drawer(int id) {
        // Calls the listener directly instead of tapping the drawer, so no drawer animation is
        // involved.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id));
        // getNextStartedActivity removes the intent it returns, so each call sees the next intent
        // not yet taken.
        return shadowOf(main).getNextStartedActivity();
    }

    private String shared(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser carries the real share intent in EXTRA_INTENT, and the text is read from that
        // intent.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(main.getString(R.string.tip_share_pre)));
        return text;
    }
}
