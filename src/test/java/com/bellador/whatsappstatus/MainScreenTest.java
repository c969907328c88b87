/*
 * Starts MainActivity under Robolectric on a prepared status folder and checks what the Status and
 * Saved tabs list, how loading waits for the storage permission, the More dialog and the ad
 * logging. Each test begins from fresh app singletons and the same four files. The files are two
 * pictures with different timestamps, one video and a .nomedia file.
 */
package com.bellador.whatsappstatus;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bellador.whatsappstatus.activities.MainActivity;
import com.bellador.whatsappstatus.app.WhatsAppStatus;
import com.bellador.whatsappstatus.models.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen from the app's start: the Status and Saved tabs, the More dialog, the ads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.MediaScanner.class)
public class MainScreenTest {

    /**
     * The two pictures whose paths the ordering checks compare.
     */
    private File mOld, mNew;

    @Before
    public void setUp() throws Exception {
        // Clears the cached lists, so each start scans the folders rather than reusing a previous
        // test's results.
        Device.setUp();
        mOld = Device.putFile(Device.statusesDir(), "old.jpg", "old".getBytes(), 1000000);
        // The later timestamp makes new.png the first entry once sorted.
        mNew = Device.putFile(Device.statusesDir(), "new.png", "new".getBytes(), 2000000);
        Device.putFile(Device.statusesDir(), "clip.mp4", "clip".getBytes(), 3000000);
        // Neither the video nor .nomedia may appear on the pictures page.
        Device.putFile(Device.statusesDir(), ".nomedia", new byte[0], 4000000);
    }

    private static List<String> paths(List<Status> statuses) {
        List<String> paths = new ArrayList<>();
        for (Status status : statuses) paths.add(status.getPath());
        return paths;
    }

    @Test
    public void statusTabListsPicturesNewestFirstWithDownloadIcon() throws Exception {
        Device.grantStorage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = Device.grid(activity, R.id.recyclerStatusFragment);
        // Only old.jpg and new.png count; the video and .nomedia are left out.
        assertEquals(2, grid.getAdapter().getItemCount());
        // The cached list holds new.png (2000000) ahead of old.jpg (1000000), newest first.
        assertEquals(Arrays.asList(mNew.getAbsolutePath(), mOld.getAbsolutePath()), paths(WhatsAppStatus.getInstance().getStatusesList()));
        for (int i = 0; i < 2; i++) {
            // On the Status tab every row shows the save icon.
            assertEquals(View.VISIBLE, grid.getChildAt(i).findViewById(R.id.imgIcSaveStatusItemStatus).getVisibility());
        }
    }

    @Test
    public void videosPageListsVideos() throws Exception {
        // A video that the device can read no frame from is still listed.
        java.nio.file.Files.write(new File(Device.statusesDir(), "broken.mp4").toPath(), "broken".getBytes());
        // The permission is granted before launch, so the pages load without asking.
        Device.grantStorage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPagerViewPagerFragment)).setCurrentItem(1);
        RecyclerView grid = Device.grid(activity, R.id.recyclerStatusVideoFragment);
        // clip.mp4 and broken.mp4 both appear, even though only clip.mp4 has metadata registered.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.layoutIcPlayContainer).getVisibility());
    }

    @Test
    public void savedTabListsSavedPicturesWithoutIcon() throws Exception {
        // Written only to the saved folder, so the Saved tab's list holds it alone.
        File saved = Device.putFile(Device.savedDir(), "kept.jpg", "kept".getBytes(), 1000000);
        Device.grantStorage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navSaved);
        RecyclerView grid = Device.grid(activity, R.id.recyclerStatusFragment);
        assertEquals(Arrays.asList(saved.getAbsolutePath()), paths(WhatsAppStatus.getInstance().getSavedStatusesList()));
        assertEquals(1, grid.getAdapter().getItemCount());
        // Saved rows hide the save and delete container.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.layoutIcSaveDelContainer).getVisibility());
    }

    @Test
    public void withoutPermissionNothingLoadsUntilGranted() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idleUntil(() -> true);
        // Without a grant neither page binds an adapter.
        assertNull(((RecyclerView) activity.findViewById(R.id.recyclerStatusVideoFragment)).getAdapter());
        assertNull(((RecyclerView) activity.findViewById(R.id.recyclerStatusFragment)).getAdapter());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Both pages asked; the platform refused the videos page's request at once, as one is
        // pending, so the user answers the pictures page's, the first one.
        Device.grantStorage();
        // The upper sixteen bits name which fragment request this answers, and one there selects
        // the first; the low sixteen bits keep the fragment's own request code.
        activity.onRequestPermissionsResult((1 << 16) + (request.requestCode & 0xffff), request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant the pictures page loads both pictures.
        assertEquals(2, Device.grid(activity, R.id.recyclerStatusFragment).getAdapter().getItemCount());
    }

    @Test
    public void afterADenialTheNextStartAsksAgain() throws Exception {
        // Once the user has denied the permission, the platform asks the app to explain it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // Even when a rationale is due, the start still requests the permission.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void moreShowsInfoDialogThatCloses() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navMore);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("More", ((android.widget.TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // button1 is the dialog's positive button, Close.
        dialog.findViewById(android.R.id.button1).performClick();
        // The dismissal completes only once the main looper runs.
        Device.idleUntil(() -> true);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void adRequestsEndInNoFillBranch() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Device.idleUntil(() -> true);
        boolean noFill = false;
        // The ad request's outcome is read from the log lines under the "admob" tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("admob")) {
            noFill |= item.msg.equals("no ad was returned due to lack of ad inventory.");
        }
        // The run must log the no-fill message at least once.
        assertTrue(noFill);
    }
}
