/*
 * Drives MainActivity through the status and saved tabs to check three things: saving from a grid
 * cell's download icon, playback in the video dialog, and the dialog's icon, which saves a status
 * video and deletes a saved one. Each test puts its files with Device.putFile before the activity
 * is built, so the grids load them at start. Results are read from the latest toast, the files
 * under external storage's WhatsAppStatuses folder, the media provider's rows, the latest dialog
 * and the app's saved lists. mPlayers collects every MediaPlayer that Robolectric creates, so
 * playback can be checked once the dialog has made its player.
 */
package com.bellador.whatsappstatus;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.bellador.whatsappstatus.activities.MainActivity;
import com.bellador.whatsappstatus.app.WhatsAppStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Saving from the grids' download icons, and the video dialog: play, save, delete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.MediaScanner.class)
public class VideoAndSaveTest {

    /**
     * JUnit builds a new instance for each test, so this list starts empty every time, and index 0
     * is the first player created.
     */
    private final List<MediaPlayer> mPlayers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        Device.grantStorage();
        // The listener is registered before any activity exists, so the player that the video
        // dialog makes is captured as soon as it is created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
    }

    /**
     * tab is a bottom-navigation item id, page is the ViewPager page (these tests use 0 for
     * pictures and 1 for videos), and grid is the id of the RecyclerView to return.
     */
    private static RecyclerView open(int tab, int page, int grid) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(tab);
        Device.idleUntil(() -> true);
        ((ViewPager) activity.findViewById(R.id.viewPagerViewPagerFragment)).setCurrentItem(page);
        return Device.grid(activity, grid);
    }

    private static File saved(String name) {
        return new File(Environment.getExternalStorageDirectory(), "WhatsAppStatuses/" + name);
    }

    @Test
    public void pictureDownloadIconSavesOnce() throws Exception {
        Device.putFile(Device.statusesDir(), "a.jpg", "a".getBytes(), 1000000);
        RecyclerView grid = open(R.id.navStatus, 0, R.id.recyclerStatusFragment);
        grid.getChildAt(0).findViewById(R.id.imgIcSaveStatusItemStatus).performClick();
        assertEquals("Picture saved!", ShadowToast.getTextOfLatestToast());
        // Comparing the content, not only whether the file exists, shows that the status file's
        // bytes were copied.
        assertEquals("a", new String(java.nio.file.Files.readAllBytes(saved("a.jpg").toPath())));
        // A second tap on the same cell must report the picture as already saved.
        grid.getChildAt(0).findViewById(R.id.imgIcSaveStatusItemStatus).performClick();
        assertEquals("Picture already saved!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoSavesFromGridIconAndDialogIcon() throws Exception {
        Device.putFile(Device.statusesDir(), "v.mp4", "v".getBytes(), 1000000);
        RecyclerView grid = open(R.id.navStatus, 1, R.id.recyclerStatusVideoFragment);
        grid.getChildAt(0).findViewById(R.id.imgIcSaveStatusItemStatus).performClick();
        assertEquals("Video saved!", ShadowToast.getTextOfLatestToast());
        assertTrue(saved("v.mp4").exists());
        // The saved path must also appear among the media provider's rows.
        assertTrue(Device.sMediaProvider.mRows.containsValue(saved("v.mp4").getAbsolutePath()));
        grid.getChildAt(0).findViewById(R.id.imgIcPlayItemStatus).performClick();
        // Saved state is shared through the file on disk: the dialog's icon must find the copy
        // that the grid icon made.
        ShadowDialog.getLatestDialog().findViewById(R.id.imgIcSaveStatusDialogVideoPlay).performClick();
        assertEquals("Video already saved!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOnVideoPlaysItInDialog() throws Exception {
        File video = Device.putFile(Device.statusesDir(), "v.mp4", "v".getBytes(), 1000000);
        RecyclerView grid = open(R.id.navStatus, 1, R.id.recyclerStatusVideoFragment);
        // A tap on the thumbnail itself, and not only on the play icon, opens the dialog.
        grid.getChildAt(0).findViewById(R.id.imgStatusThumbanilItemStatus).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Preparing is asynchronous, so the wait covers both the creation of the player and the
        // start of playback.
        Device.idleUntil(() -> !mPlayers.isEmpty() && mPlayers.get(0).isPlaying());
        assertTrue(mPlayers.get(0).isPlaying());
        // The expected source is the bare file path parsed as a Uri, with no file scheme, resolved
        // against the same context.
        assertEquals(DataSource.toDataSource(grid.getContext(), Uri.parse(video.getAbsolutePath())),
                shadowOf(mPlayers.get(0)).getDataSource());
    }

    @Test
    public void savedVideoDialogIconDeletesVideo() throws Exception {
        File kept = Device.putFile(Device.savedDir(), "kept.mp4", "k".getBytes(), 1000000);
        // gone gets the later time, 2000000 against 1000000, and the test expects it at grid
        // position 0, so newest comes first.
        File gone = Device.putFile(Device.savedDir(), "gone.mp4", "g".getBytes(), 2000000);
        RecyclerView grid = open(R.id.navSaved, 1, R.id.recyclerStatusVideoFragment);
        grid.getChildAt(0).findViewById(R.id.imgStatusThumbanilItemStatus).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // In the saved tab, the same icon id deletes the video instead of saving it.
        dialog.findViewById(R.id.imgIcSaveStatusDialogVideoPlay).performClick();
        // The test waits for the deletion rather than assuming it is done when the click returns.
        Device.idleUntil(() -> !gone.exists());
        assertFalse(dialog.isShowing());
        assertFalse(gone.exists());
        assertEquals(1, Device.grid((Activity) grid.getContext(), R.id.recyclerStatusVideoFragment).getChildCount());
        // The app's saved video list, and not only the grid, must have dropped the deleted file.
        assertEquals(kept.getAbsolutePath(), WhatsAppStatus.getInstance().getSavedStatusesVideosList().get(0).getPath());
    }
}
