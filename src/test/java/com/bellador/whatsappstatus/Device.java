package com.bellador.whatsappstatus;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.bellador.whatsappstatus.app.Constants;
import com.bellador.whatsappstatus.app.SharedPref;
import com.bellador.whatsappstatus.app.WhatsAppStatus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric, for the tests and the start: it stands in for what a device
 * does and Robolectric does not (the media provider's legacy inserts, the media scanner's answer,
 * video metadata, frames and playback) and lays files into external storage. The app's code stays
 * as it is.
 */
public class Device {

    public static MediaProvider sMediaProvider;

    /**
     * A fresh process: the app's singletons start empty, and the media provider is the device's.
     */
    public static void setUp() throws Exception {
        for (Class<?> type : new Class<?>[]{WhatsAppStatus.class, SharedPref.class}) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        sMediaProvider = Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    public static File statusesDir() {
        return new File(Environment.getExternalStorageDirectory(), Constants.WHATSPP_STATUS_DIR);
    }

    public static File savedDir() {
        return new File(Environment.getExternalStorageDirectory(), Constants.SAVED_STATUS_DIR);
    }

    /**
     * Writes a file into dir; for a video it also registers what a device would read from it.
     */
    public static File putFile(File dir, String name, byte[] content, long lastModified) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        file.setLastModified(lastModified);
        String type = URLConnection.guessContentTypeFromName(name);
        if (type != null && type.startsWith("video")) {
            String path = file.getAbsolutePath();
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
            Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.DKGRAY);
            ShadowMediaMetadataRetriever.addFrame(path, 2000 * 1000 / 2, frame);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)),
                    new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        return file;
    }

    /**
     * The user allows the storage permission.
     */
    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Runs the main thread's work until done answers true, while background work goes on.
     */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Delivers a broadcast to the receivers that the manifest declares for it, as the system does.
     */
    public static void deliverBroadcast(Intent intent) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(context, intent);
        }
    }

    /**
     * Waits until the grid with this id has made a row for each of its items, and returns it.
     */
    public static RecyclerView grid(Activity activity, int id) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView grid = activity.findViewById(id);
        idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getItemCount());
        return grid;
    }

    /**
     * The device's media provider: it keeps the rows that the app inserts with their _data path.
     */
    public static class MediaProvider extends ContentProvider {
        public final Map<Uri, String> mRows = new LinkedHashMap<>();
        private long mNextId = 1;

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            Uri row = ContentUris.withAppendedId(uri, mNextId++);
            mRows.put(row, values.getAsString(MediaStore.MediaColumns.DATA));
            return row;
        }

        @Override
        public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
            return mRows.remove(uri) != null ? 1 : 0;
        }

        synchronized Uri find(String path) {
            for (Map.Entry<Uri, String> row : mRows.entrySet()) {
                if (row.getValue().equals(path)) return row.getKey();
            }
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * The device's media scanner: it answers on a thread of its own with the file's media row.
     */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {

        @Implementation
        protected static void scanFile(Context context, final String[] paths, String[] mimeTypes,
                                       final MediaScannerConnection.OnScanCompletedListener callback) throws InterruptedException {
            Thread scanner = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (String path : paths) {
                        callback.onScanCompleted(path, sMediaProvider.find(path));
                    }
                }
            });
            // An exception there ends the app's process, as on a device.
            scanner.setUncaughtExceptionHandler((thread, e) -> new Handler(Looper.getMainLooper()).post(() -> {
                throw new IllegalStateException("the app crashed on the scanner's thread", e);
            }));
            scanner.start();
            scanner.join();
        }
    }
}
