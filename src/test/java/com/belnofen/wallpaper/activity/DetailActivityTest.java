/*
 * Tests of DetailActivity started with the extras it reads: "data", "from" and "position". setUp
 * starts the Harness server, creates Constants.path and fills data with the first three pictures
 * of pictures.json. The shown picture is read from the Glide request kept as the ImageView's tag.
 * Flings go straight to the activity's onFling. Downloads are checked both as a row in
 * PictureDBService and as a file named after the picture's identity.
 */
package com.belnofen.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.bean.CategoryInfo;
import com.belnofen.wallpaper.db.PictureDBService;
import com.belnofen.wallpaper.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/** The detail screen, started with the extras its code reads. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    private Application app;
    /**
     * Filled in setUp with three entries, so positions 0 to 2 are valid.
     */
    private final ArrayList<CategoryInfo> data = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        app = RuntimeEnvironment.getApplication();
        // The download folder must exist before a picture can be saved into it.
        new File(Constants.path).mkdirs();
        JSONArray pictures = new JSONObject(new String(Files.readAllBytes(
                Paths.get(System.getProperty("stub.data"), "pictures.json")), "UTF-8")).getJSONArray("pictures");
        // Needs pictures.json to hold at least three pictures.
        for (int i = 0; i < 3; i++) {
            JSONObject p = pictures.getJSONObject(i);
            CategoryInfo info = new CategoryInfo();
            info.setIdentity(p.getString("id"));
            info.setPic_url(p.getString("pic_o"));
            data.add(info);
        }
    }

    private ActivityController<DetailActivity> open(String from, int position) {
        Intent intent = new Intent(app, DetailActivity.class)
                .putParcelableArrayListExtra("data", data).putExtra("from", from).putExtra("position", position);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup();
    }

    /** What Glide last loads into the picture. */
    private static Object shown(DetailActivity detail) throws Exception {
        Object request = ((ImageView) detail.findViewById(R.id.iv)).getTag();
        // Reads Glide's private "model" field by reflection, so this depends on that field's name
        // in the Glide version in use.
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    /** A fling by dx pixels, to the activity's gesture listener. */
    private static void fling(DetailActivity detail, float dx) {
        // Down at x=300 and up at 300+dx 100 ms later, with x velocity 1000*dx. A negative dx
        // swipes left, which moves from position 1 to 2.
        detail.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 400, 0),
                MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 300 + dx, 400, 0), 1000 * dx, 0);
    }

    private File saved(int i) {
        return new File(Constants.path, data.get(i).getIdentity() + ".jpg");
    }

    @Test
    public void showsFlingsDownloadsAndShares() throws Exception {
        ActivityController<DetailActivity> screen = open("Category", 1);
        DetailActivity detail = screen.get();
        assertEquals(data.get(1).getPic_url(), shown(detail));
        fling(detail, -150);
        assertEquals(data.get(2).getPic_url(), shown(detail));
        fling(detail, -150);
        // At the last position a further left fling stays put and only shows a toast.
        assertEquals("Is the last one", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.btn_download).performClick();
        PictureDBService db = new PictureDBService(app);
        // The download finishes off the test thread, so the test waits for its database row.
        Harness.until(() -> db.query(data.get(2).getIdentity()) != null);
        assertTrue(saved(2).length() > 0);
        // Only the picture on screen was saved, not the one shown before it.
        assertNull(db.query(data.get(1).getIdentity()));

        detail.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(data.get(2).getPic_url(), share.getStringExtra(Intent.EXTRA_TEXT));

        // Two right flings go from position 2 to 1 to 0.
        fling(detail, 150);
        fling(detail, 150);
        assertEquals(data.get(0).getPic_url(), shown(detail));
        detail.findViewById(R.id.btn_download).performClick();   // and leaves before it ends
        // The screen is destroyed before the download ends, and the row must still appear
        // afterwards.
        screen.pause().stop().destroy();
        Harness.until(() -> db.query(data.get(0).getIdentity()) != null);
    }

    @Test
    public void fromDownloadShowsTheSavedFiles() throws Exception {
        DetailActivity detail = open("Download", 2).get();
        // With "Download" the model is a File under Constants.path. File.equals compares paths, so
        // the file need not exist here.
        assertEquals(saved(2), shown(detail));
        fling(detail, 150);
        assertEquals(saved(1), shown(detail));
    }
}
