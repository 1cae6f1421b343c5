package com.belnofen.wallpaper.fragment;

import static com.belnofen.wallpaper.activity.CategoryScreens.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.*;
import android.view.MotionEvent;
import android.widget.ListView;

import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;
import java.util.stream.Collectors;

/** Job 17: Album lists. */
@RunWith(RobolectricTestRunner.class)
public class AlbumListTest {
    @Test
    public void sexyPagesAlbumsAndAnAlbumOpensItsPictures() throws Exception {
        String site = "www.album-host.example";
        FragmentActivity host = embed(new SexyFragment());
        List<String> albums = albums(site, 1); // 3, in pages of 2
        assertEquals(albums.subList(0, 2), ids(host));

        ListView list = list(host);
        float pull = 100 * list.getResources().getDisplayMetrics().density;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, action == 0 ? 10 : 10 + pull, 0));
        }
        waitUntil(() -> ids(host).size() > 2); // page 2 on top
        assertEquals(Arrays.asList(albums.get(2), albums.get(0), albums.get(1)), ids(host));

        tapFirstRow(host);
        Intent album = started(host);
        assertEquals("http://" + site + "/video_app/v2/pictureAlbum/detail/" + albums.get(2), album.getStringExtra("url"));
        JSONObject detail = data("albums.json").getJSONObject("hosts").getJSONArray(site).getJSONObject(2);
        assertEquals(detail.getJSONArray("pictures").toString(), new JSONArray(ids(open(album))).toString());
    }

    /** They differ from SexyFragment in host, type and layout. */
    @Test
    public void euroAndAnimeUseThePictureHost() throws Exception {
        for (Fragment fragment : new Fragment[] {new EuroFragment(), new AnimeFragment()}) {
            FragmentActivity host = embed(fragment);
            List<String> albums = albums("api.picture-host.example", fragment instanceof EuroFragment ? 2 : 4);
            assertEquals(albums.subList(0, 2), ids(host));
            tapFirstRow(host);
            String url = "http://api.picture-host.example/video_app/v2/pictureAlbum/detail/" + albums.get(0);
            assertEquals(url, started(host).getStringExtra("url"));
        }
    }

    /** The caller: a FragmentActivity adding the fragment. */
    private static FragmentActivity embed(Fragment fragment) throws Exception {
        server();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitUntil(() -> ids(host).size() > 0);
        return host;
    }

    private static List<String> albums(String host, int type) throws Exception {
        return entries(data("albums.json").getJSONObject("hosts").getJSONArray(host))
                .filter(a -> a.optInt("type") == type).map(a -> a.optString("identity")).collect(Collectors.toList());
    }
}
