/*
 * Checks the full-screen picture viewer, which MainActivity starts for a result when a grid
 * thumbnail is tapped. Each test puts its files first. openViewer then builds MainActivity,
 * selects a tab, taps a cell, takes the intent MainActivity started and builds FullImageActivity
 * from it, because Robolectric does not launch a started activity itself. page() finds the
 * FullImageFragment that the pager shows, and the tests call its onRFACItemLabelClick directly:
 * item 0 saves in the status tab and deletes in the saved tab, and item 1 sends. mMain, mGrid and
 * mViewerIntent keep the launching side so the delete test can hand the viewer's result back and
 * then check the grid.
 */
package com.bellador.whatsappstatus;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.bellador.whatsappstatus.activities.FullImageActivity;
import com.bellador.whatsappstatus.activities.MainActivity;
import com.bellador.whatsappstatus.app.WhatsAppStatus;
import com.bellador.whatsappstatus.fragments.FullImageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The picture viewer, opened from a tap in the grid: paging, zoom, Save, Send To and Delete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.MediaScanner.class)
public class ViewerTest {

    /**
     * Set by openViewer and kept so a test can return the viewer's result to the launching
     * activity and check its grid again.
     */
    private MainActivity mMain;
    private RecyclerView mGrid;
    private Intent mViewerIntent;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        Device.grantStorage();
    }

    /**
     * Starts the app, opens the tab and taps the picture at position in its grid.
     */
    private FullImageActivity openViewer(int tab, int position) throws Exception {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) mMain.findViewById(R.id.navigation)).setSelectedItemId(tab);
        mGrid = Device.grid(mMain, R.id.recyclerStatusFragment);
        mGrid.getChildAt(position).findViewById(R.id.imgStatusThumbanilItemStatus).performClick();
        // The tap must start the viewer for a result; this call takes that intent off the queue of
        // started activities.
        mViewerIntent = shadowOf(mMain).getNextStartedActivityForResult().intent;
        // The viewer is built from the same intent, so every extra the app put in reaches it.
        FullImageActivity viewer = Robolectric.buildActivity(FullImageActivity.class, mViewerIntent).setup().get();
        Device.idleUntil(() -> true);
        return viewer;
    }

    private static FullImageFragment page(FullImageActivity viewer) {
        int current = ((ViewPager) viewer.findViewById(R.id.viewPagerActivityFullImage)).getCurrentItem();
        for (Fragment fragment : viewer.getSupportFragmentManager().getFragments()) {
            // The pager keeps the fragments of neighbouring pages as well, so the shown page is
            // picked by the position stored in its arguments.
            if (fragment.getArguments().getInt(FullImageFragment.ARGS_ADAPTER_POSITIOM) == current) {
                return (FullImageFragment) fragment;
            }
        }
        throw new AssertionError("no page shown");
    }

    private static MotionEvent touch(long time, int action, float... xy) {
        // xy holds one x,y pair per finger, so pointer i sits at xy[2i], xy[2i+1]; an odd last
        // value is dropped by the integer division.
        int pointers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Down time and event time are both the given time; meta state, buttons, device id, edge
        // flags, source and flags are 0, and both precisions are 1.
        return MotionEvent.obtain(time, time, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void viewerPagesTheTabsListAndZooms() throws Exception {
        Device.putFile(Device.statusesDir(), "a.jpg", "a".getBytes(), 1000000);
        Device.putFile(Device.statusesDir(), "b.jpg", "b".getBytes(), 2000000);
        // Position 1 is tapped so the test can check that the viewer opens at the tapped page and
        // not at the first.
        FullImageActivity viewer = openViewer(R.id.navStatus, 1);
        ViewPager pager = viewer.findViewById(R.id.viewPagerActivityFullImage);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        ImageView photo = page(viewer).getView().findViewById(R.id.photo_view);
        // The picture arrives after the viewer starts, so the scale is measured only once a
        // drawable is set.
        Device.idleUntil(() -> photo.getDrawable() != null);
        float before = scale(photo);
        long t = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100, 100));
        // The second finger is reported as ACTION_POINTER_DOWN with pointer index 1 shifted into
        // the action's index bits, and the event carries both fingers' positions.
        photo.dispatchTouchEvent(touch(t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 200));
        // Five moves, 20 ms apart, each push the fingers 10 px further apart on each axis. After
        // the fifth move they are at (50, 50) and (250, 250), so their distance grows from about
        // 141 px to about 283 px, twice the start and well past the 1.2 required below.
        for (int i = 1; i <= 5; i++) {
            photo.dispatchTouchEvent(touch(t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 100 - 10 * i, 100 - 10 * i, 200 + 10 * i, 200 + 10 * i));
        }
        assertTrue(scale(photo) > before * 1.2f);
    }

    /**
     * MSCALE_X of the image matrix is the horizontal scale at which the view draws the picture.
     */
    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void saveItemSavesPictureOnce() throws Exception {
        Device.putFile(Device.statusesDir(), "a.jpg", "a".getBytes(), 1000000);
        FullImageActivity viewer = openViewer(R.id.navStatus, 0);
        // In the status viewer item 0 acts as Save, as the toasts show; the second argument is
        // passed as null.
        page(viewer).onRFACItemLabelClick(0, null);
        assertEquals("Picture saved!", ShadowToast.getTextOfLatestToast());
        File saved = new File(Environment.getExternalStorageDirectory(), "WhatsAppStatuses/a.jpg");
        assertTrue(saved.exists());
        assertTrue(Device.sMediaProvider.mRows.containsValue(saved.getAbsolutePath()));
        page(viewer).onRFACItemLabelClick(0, null);
        assertEquals("Picture already saved!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendToOffersPictureThroughFileProvider() throws Exception {
        Device.putFile(Device.statusesDir(), "a.jpg", "a".getBytes(), 1000000);
        FullImageActivity viewer = openViewer(R.id.navStatus, 0);
        // Item 1 acts as Send To: the picture must be offered in a chooser that wraps an
        // ACTION_SEND.
        page(viewer).onRFACItemLabelClick(1, null);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is a content URI under the file provider's authority for images/image.png,
        // the same file that is checked next in the cache folder.
        assertEquals(Uri.parse("content://com.bellador.whatsappstatus.fileprovider/images/image.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(viewer.getCacheDir(), "images/image.png").length() > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sendToOfAPictureThatDoesNotDecodeSharesNothing() throws Exception {
        Device.putFile(Device.statusesDir(), "a.jpg", "not a picture".getBytes(), 1000000);
        FullImageActivity viewer = openViewer(R.id.navStatus, 0);
        // Anything started while opening is cleared, so a null result below means that Send To
        // itself started nothing.
        shadowOf(viewer).clearNextStartedActivities();
        page(viewer).onRFACItemLabelClick(1, null);
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void deleteInSavedViewerRemovesFileRowAndGridItem() throws Exception {
        File kept = Device.putFile(Device.savedDir(), "kept.jpg", "k".getBytes(), 1000000);
        File gone = Device.putFile(Device.savedDir(), "gone.jpg", "g".getBytes(), 2000000);
        // Only gone gets a media row, so an empty mRows afterwards shows that the delete removed
        // exactly that row.
        Device.sMediaProvider.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values(gone));
        // Position 0 is gone, the file with the later time, since the grid puts the newest first;
        // in this viewer item 0 deletes.
        FullImageActivity viewer = openViewer(R.id.navSaved, 0);
        page(viewer).onRFACItemLabelClick(0, null);
        // The viewer finishes itself after the delete, and the wait allows for that to happen
        // later.
        Device.idleUntil(viewer::isFinishing);
        assertTrue(viewer.isFinishing());
        assertFalse(gone.exists());
        assertTrue(Device.sMediaProvider.mRows.isEmpty());
        // Separately built activities are not linked, so the viewer's RESULT_OK and result intent
        // are handed to MainActivity by hand, under the intent it started, so that its grid can
        // update.
        shadowOf(mMain).receiveResult(mViewerIntent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        Device.idleUntil(() -> true);
        assertEquals(1, mGrid.getAdapter().getItemCount());
        assertEquals(kept.getAbsolutePath(), WhatsAppStatus.getInstance().getSavedStatusesList().get(0).getPath());
    }

    private static ContentValues values(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        return values;
    }
}
