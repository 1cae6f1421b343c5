/*
 * These tests check that PlayerActivity plays what each of its two intentTo overloads asks for: a
 * VideoModel's playUrl, or a plain file path under Constants.DOWNLOAD_DIR. Each intentTo starts
 * the activity on the application. The helper takes that started intent, builds the player from
 * it, and checks the URI set on the video view. It then checks that the loading spinner hides only
 * once onPrepared is called, and that a pause and resume leave the video in the started state.
 */
package com.belnofen.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.bean.VideoModel;
import com.belnofen.wallpaper.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /** Builds the player from the intent intentTo started. */
    private static void playsAndHidesTheSpinner(String expectedUri) {
        // getNextStartedActivity removes the intent it returns, so each call picks up exactly the
        // one that the preceding intentTo started.
        Intent intent = shadowOf(getApplication()).getNextStartedActivity();
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity activity = controller.get();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video_view));
        assertEquals(expectedUri, video.getVideoURIString());
        View spinner = activity.findViewById(R.id.pb_load);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Robolectric's video view never prepares anything by itself, so the listener the activity
        // registered is called by hand, with a null player.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, spinner.getVisibility());
        controller.pause().resume();   // as under a dialog: it goes on playing, not reopened
        // A reopen would reset the shadow's state, so START after resume shows that playback
        // simply continued.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void playsAVideoModelsUrlOrAFilePath() {
        VideoModel model = new VideoModel();
        model.title = "Clip";
        model.playUrl = "http://video.example/clip.mp4";
        PlayerActivity.intentTo(getApplication(), model);
        playsAndHidesTheSpinner(model.playUrl);

        String path = Constants.DOWNLOAD_DIR + "clip.mp4";
        PlayerActivity.intentTo(getApplication(), path, "Clip");
        playsAndHidesTheSpinner(path);
    }
}
