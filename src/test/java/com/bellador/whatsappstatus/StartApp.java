/*
 * Seeds the device's status and saved folders from folders named by system properties, grants
 * storage, starts whichever activity the manifest's launcher intent names, and then reports the
 * first screen. Device.setUp runs before any file is put, and the files and the permission are in
 * place before the activity is built, so its first load already finds them. After setup() the
 * activity is resumed, and the run waits for the status grid to fill before it reads the
 * navigation, the tabs and the grid cells and draws the window into a PNG.
 */
package com.bellador.whatsappstatus;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The app's start under Robolectric, its host here (not a test; it runs only when named):
 * mvn -q test -Dtest=StartApp -Dstatuses=FOLDER [-Dsaved=FOLDER]
 * The folders' files go into the device's status folder and saved folder, the storage permission is
 * granted as a user would, and MainActivity is launched through the manifest's launcher intent.
 * It prints what the screen shows and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.MediaScanner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.setUp();
        // copy returns at once when its property is unset, so either folder may be left out and
        // nothing is copied for it.
        copy(System.getProperty("statuses"), Device.statusesDir());
        copy(System.getProperty("saved"), Device.savedDir());
        Device.grantStorage();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent's component, so a change of launcher in the
        // manifest needs no edit here; asSubclass throws if that class is not an Activity.
        Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity activity = Robolectric.buildActivity(start, launch).setup().get();
        final RecyclerView grid = activity.findViewById(R.id.recyclerStatusFragment);
        // The grid counts as filled once it has an adapter and one child view for each adapter
        // item.
        Device.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getItemCount());
        // The sleep passes wall-clock time, not the scheduler's, which gives work off the main
        // looper time to finish before the screen is read.
        Thread.sleep(1000);
        Device.idleUntil(() -> true);

        Menu items = ((BottomNavigationView) activity.findViewById(R.id.navigation)).getMenu();
        for (int i = 0; i < items.size(); i++) {
            System.out.println("navigation item: " + items.getItem(i).getTitle() + (items.getItem(i).isChecked() ? " (selected)" : ""));
        }
        TabLayout tabs = activity.findViewById(R.id.tabLayoutViewPagerFragment);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab: " + tabs.getTabAt(i).getText() + (tabs.getTabAt(i).isSelected() ? " (selected)" : ""));
        }
        System.out.println("grid: " + grid.getAdapter().getItemCount() + " thumbnails");
        // Only child views that exist are listed, so cells that were never laid out are counted
        // above but absent here.
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.imgStatusThumbanilItemStatus);
            View save = grid.getChildAt(i).findViewById(R.id.layoutIcSaveDelContainer);
            System.out.println("thumbnail " + i + ": " + (thumbnail.getDrawable() != null ? "shown" : "empty")
                    + (save.getVisibility() == View.VISIBLE ? ", with the download icon" : ""));
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and the class's NATIVE graphics mode
        // makes draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path is resolved against the working directory, and the target folder must
        // already exist.
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: target/screen.png");
    }

    private static void copy(String folder, File to) throws Exception {
        if (folder == null) return;
        for (File file : new File(folder).listFiles()) {
            // The source file's modification time is carried over because the tests show the grids
            // ordering files by it; a subfolder inside the folder makes readAllBytes throw.
            Device.putFile(to, file.getName(), Files.readAllBytes(file.toPath()), file.lastModified());
        }
    }
}
