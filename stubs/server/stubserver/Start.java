// The start command's device: starts the content server stand-in (ContentServer) on the port the JVM's http.proxyPort
// names, then runs the app under Robolectric the way a device launches it (PicApplication from the manifest, then
// the launcher activity the manifest declares), lets the splash run into the main screen and the feeds arrive, prints
// what the main screen shows and saves a PNG of it (target/main-screen.png, or the file -Dstart.png names).
// Run by `mvn -q test-compile exec:java` (exec.mainClass). No test: its class names match no Surefire pattern.
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.adapter.GridAdapter;
import com.belnofen.wallpaper.bean.MonumentInfo_HomeItemInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

public class Start {

    static final int WIDTH = 480;
    static final int HEIGHT = 800;

    public static void main(String[] args) {
        Integer port = Integer.getInteger("http.proxyPort");
        if (port == null || System.getProperty("http.proxyHost") == null) {
            System.err.println("run with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port> (the pom gives both)");
            System.exit(2);
        }
        int code = 1;
        try {
            System.out.println("content server stand-in on 127.0.0.1:" + ContentServer.start(port)
                    + ", data " + ContentServer.dataDir().toAbsolutePath());
            Result result = new JUnitCore().run(Device.class);
            for (Failure f : result.getFailures()) {
                System.err.println("start failed: " + f.getMessage());
                f.getException().printStackTrace();
            }
            code = result.wasSuccessful() ? 0 : 1;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Robolectric leaves a non-daemon thread behind, so the JVM is ended here.
        System.exit(code);
    }

    /** The device: one run of the app, from the launcher to the filled main screen. */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Device {

        @Test
        public void launch() throws Exception {
            // Robolectric has made the manifest's Application and called its onCreate.
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("application: " + app.getClass().getName());

            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
            if (launchers.isEmpty()) {
                throw new AssertionError("the manifest declares no MAIN/LAUNCHER activity");
            }
            ActivityInfo info = launchers.get(0).activityInfo;
            launch.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            System.out.println("launcher activity: " + info.name);
            Activity splash = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launch)
                    .setup().get();

            // The splash waits 5 s (its interstitial never fills) and then starts the main screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                throw new AssertionError("the splash started no activity after 5 s");
            }
            System.out.println("splash -> " + next.getComponent().getClassName()
                    + (splash.isFinishing() ? " (splash finished)" : ""));
            Activity main = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();

            // OkHttp answers on its own threads and posts to the main looper: run it until the rows fill.
            long deadline = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < deadline
                    && (rowCount(main, R.id.hot_list) <= 0 || rowCount(main, R.id.new_list) <= 0
                    || categories(main).isEmpty())) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            // A little longer, so the pictures Glide fetches are in place for the PNG.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }

            // Frames a while apart, so the rows' cross-fades from placeholder to picture run to their end.
            View decor = main.getWindow().getDecorView();
            Bitmap frame = null;
            for (int i = 0; i < 3; i++) {
                frame = draw(decor);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            }
            File png = new File(System.getProperty("start.png", "target/main-screen.png"));
            save(frame, png);

            int hot = rowCount(main, R.id.hot_list);
            int fresh = rowCount(main, R.id.new_list);
            List<String> names = new ArrayList<>();
            for (MonumentInfo_HomeItemInfo item : categories(main)) {
                names.add(item.sname);
            }
            System.out.println("main screen (" + main.getClass().getSimpleName() + "):");
            System.out.println("  hot row: " + hot + " pictures");
            System.out.println("  new row: " + fresh + " pictures");
            System.out.println("  category grid: " + names.size() + " categories: " + String.join(", ", names));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  showing over it: " + dialog.getClass().getSimpleName());
            }
            System.out.println("  screen saved: " + png.getAbsolutePath() + " (" + WIDTH + "x" + HEIGHT + ")");
            if (hot <= 0 || fresh <= 0 || names.isEmpty()) {
                throw new AssertionError("the main screen did not fill from the content server stand-in");
            }
        }

        private static Bitmap draw(View decor) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, WIDTH, HEIGHT);
            Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            return bitmap;
        }

        private static void save(Bitmap bitmap, File png) throws Exception {
            File dir = png.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }

        /** Items of a header row (hot_list, new_list); -1 while the row is not there. */
        private static int rowCount(Activity main, int id) throws Exception {
            View row = find(main, id);
            if (!(row instanceof RecyclerView) || ((RecyclerView) row).getAdapter() == null) {
                return -1;
            }
            return ((RecyclerView) row).getAdapter().getItemCount();
        }

        /** A view of the screen; the header rows sit in a list header, looked up there while it is not attached. */
        private static View find(Activity main, int id) throws Exception {
            View v = main.findViewById(id);
            for (Class<?> c = main.getClass(); v == null && c != Activity.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (View.class.isAssignableFrom(f.getType())) {
                        f.setAccessible(true);
                        View holder = (View) f.get(main);
                        if (holder != null && holder.findViewById(id) != null) {
                            return holder.findViewById(id);
                        }
                    }
                }
            }
            return v;
        }

        /** The categories the grid (main_list) shows: its GridAdapter's data. */
        private static List<MonumentInfo_HomeItemInfo> categories(Activity main) throws Exception {
            for (Field f : main.getClass().getDeclaredFields()) {
                if (GridAdapter.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    GridAdapter adapter = (GridAdapter) f.get(main);
                    if (adapter != null && adapter.datas != null) {
                        return adapter.datas;
                    }
                }
            }
            return new ArrayList<>();
        }
    }
}
