package com.belnofen.wallpaper.fragment;

import static com.belnofen.wallpaper.activity.CategoryScreens.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.*;
import android.view.*;
import android.widget.ListView;

import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.*;
import java.util.stream.Collectors;

/** Album lists. */
@RunWith(RobolectricTestRunner.class)
public class AlbumListTest {
    @Test
    public void sexyPagesAlbumsAndAnAlbumOpensItsPictures() throws Exception {
        String site = "www.album-host.example";
        FragmentActivity host = embed(new SexyFragment(), true);   // that pull is dropped
        List<String> albums = albums(site, 1); // 3, in pages of 2
        assertEquals(albums.subList(0, 2), ids(host));
        assertEquals(View.GONE, spinner(list(host), 0).getVisibility());

        drag(list(host), 100);
        waitUntil(() -> ids(host).size() > 2); // page 2 on top, not skipped
        assertEquals(Arrays.asList(albums.get(2), albums.get(0), albums.get(1)), ids(host));

        tapFirstRow(host);
        Intent album = started(host);
        assertEquals("http://" + site + "/video_app/v2/pictureAlbum/detail/" + albums.get(2), album.getStringExtra("url"));
        JSONObject detail = data("albums.json").getJSONObject("hosts").getJSONArray(site).getJSONObject(2);
        assertEquals(detail.getJSONArray("pictures").toString(), new JSONArray(ids(open(album))).toString());
    }

    /**
     * They differ from SexyFragment in host, type and layout. On a tall screen their lists are short:
     * the pull-down's gesture ends at the end too, yet only the refresh runs, and load-more fires later.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void euroAndAnimeUseThePictureHost() throws Exception {
        for (Fragment fragment : new Fragment[] {new EuroFragment(), new AnimeFragment()}) {
            FragmentActivity host = embed(fragment, false);
            ListView list = list(host);
            View header = spinner(list, 0), footer = spinner(list, list.getCount() - 1);
            // Laid out whole, a short list loads more at once: wait for that to end.
            waitUntil(() -> list.getChildCount() == list.getCount() && footer.getVisibility() == View.GONE);
            List<String> albums = albums("api.picture-host.example", fragment instanceof EuroFragment ? 2 : 4);
            assertEquals(albums.subList(0, 2), ids(host));

            drag(list, 100);
            assertEquals(View.VISIBLE, header.getVisibility());
            assertEquals(View.GONE, footer.getVisibility());
            waitUntil(() -> header.getVisibility() == View.GONE);
            drag(list, -100);
            assertEquals(View.VISIBLE, footer.getVisibility());
            waitUntil(() -> footer.getVisibility() == View.GONE);

            tapFirstRow(host);
            String url = "http://api.picture-host.example/video_app/v2/pictureAlbum/detail/" + albums.get(0);
            assertEquals(url, started(host).getStringExtra("url"));
        }
    }

    /** The caller: a FragmentActivity adding the fragment; pull: a pull-down while page 1 loads. */
    private static FragmentActivity embed(Fragment fragment, boolean pull) throws Exception {
        server();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Runnable> firstLoad = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(firstLoad::add);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        if (pull) {
            drag(list(host), 100);
        }
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        firstLoad.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        waitUntil(() -> ids(host).size() > 0);
        return host;
    }

    /** A finger drawn dp down (or up) the list. */
    private static void drag(ListView list, float dp) {
        float dy = dp * list.getResources().getDisplayMetrics().density;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, 200 + (action == 0 ? 0 : dy), 0));
        }
    }

    /** The spinner of the header (0) or the footer (last). */
    private static View spinner(ListView list, int position) {
        return ((ViewGroup) list.getAdapter().getView(position, null, list)).getChildAt(0);
    }

    private static List<String> albums(String host, int type) throws Exception {
        return entries(data("albums.json").getJSONObject("hosts").getJSONArray(host))
                .filter(a -> a.optInt("type") == type).map(a -> a.optString("identity")).collect(Collectors.toList());
    }
}
