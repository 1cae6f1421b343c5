/*
 * Starts the main screen against the test server and checks the update dialog it raises. For a
 * newer optional version the dialog can be cancelled; when the installed code is below the forced
 * one it cannot be dismissed. A direct check with the newest code answers null.
 */
package com.belnofen.wallpaper.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.activity.views.UpdateDialog;
import com.belnofen.wallpaper.http.UpdateModule;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

/** Update check. stubs/data/update.json: the newest is 3.10 (code 43), 41 is forced; the app is 42. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        Harness.settle();
    }

    @Test
    public void newerVersionShowsDialogAndUpdateOpensStore() throws Exception {
        Dialog dialog = dialogOnMainScreen();
        assertEquals(app.getString(R.string.latest_version_formate) + "3.10", ((TextView) dialog.findViewById(R.id.latest_ver_tv)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.logs_tv)).getText().toString().contains("New categories and faster paging."));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cancel_update_fl).getVisibility());
        updateOpensStore(dialog);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forcedUpdateCannotBeCancelled() throws Exception {
        // Set before the activity starts so the update check reads 40, which is below the forced
        // 41 of the header's data, making the dialog a forced one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 40;
        Dialog dialog = dialogOnMainScreen();
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel_update_fl).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        // A back press must leave a non-cancelable dialog open; the isShowing check after the
        // update click covers both.
        dialog.onBackPressed();
        updateOpensStore(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void noNewerVersionGivesNothing() throws Exception {
        Harness.startServer();
        // An array lets the lambda write the answer, and the sentinel tells "not called yet" apart
        // from a null answer.
        Object[] answer = {"none yet"};
        // 43 is the newest code, so there is nothing newer to report.
        new UpdateModule(app, o -> answer[0] = o).loadData(43);
        Harness.until(() -> !"none yet".equals(answer[0]));
        assertNull(answer[0]);
    }

    private static Dialog dialogOnMainScreen() throws Exception {
        Harness.startServer();
        // Clears dialogs kept from earlier tests so getLatestDialog can only return one from this
        // launch.
        ShadowDialog.reset();
        Robolectric.buildActivity(WallPAperMainActivity.class).setup();
        // Waits on the type rather than on any dialog, since the update dialog comes only once the
        // check answers.
        Harness.until(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private void updateOpensStore(Dialog dialog) {
        dialog.findViewById(R.id.update_btn).performClick();
        Harness.assertStore(shadowOf(app).getNextStartedActivity());
    }
}
