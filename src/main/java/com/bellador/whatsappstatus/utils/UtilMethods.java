/*
 * Media helpers bound to a Context: a date string, copying a status file into a WhatsAppStatuses
 * folder on external storage and registering it with MediaStore, reading a stream into a byte
 * array, and deleting a file via the media scanner with the result reported through a
 * DialogCallback. savePicture and deletePicture catch their exceptions and report through toasts
 * or the callback. mContext supplies the toasts and the content resolver, so it must stay valid
 * while these calls run.
 */
package com.bellador.whatsappstatus.utils;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import com.bellador.whatsappstatus.interfaces.DialogCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UtilMethods {

    private Context mContext;

    public UtilMethods(Context mContext) {
        this.mContext = mContext;
    }

    public static String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        // Produces day-month-year with two-digit day and month, in the default locale and time
        // zone.
        SimpleDateFormat mdformat = new SimpleDateFormat("dd-MM-yyyy");
        return mdformat.format(calendar.getTime());
    }

    /**
     * Copies a status file into the WhatsAppStatuses folder under its own name. An existing file
     * with that name is never overwritten; it is only reported. Errors are printed and shown in a
     * toast, and a partial copy is removed; callers get no result.
     */
    public void savePicture(String path, String itemType){
        try {
            String alreadySaveMsg, savedMsg;

            // Any type other than "type_image", ignoring case, gets the video messages; a null
            // type throws here and ends in the catch with "Could not save!".
            if (itemType.equalsIgnoreCase("type_image")) {
                alreadySaveMsg = "Picture already saved!";
                savedMsg = "Picture saved!";
            } else {
                alreadySaveMsg = "Video already saved!";
                savedMsg = "Video saved!";
            }

            File fromFile = new File(path);
            File storageDir = new File(Environment.getExternalStorageDirectory() + "/WhatsAppStatuses");
            if (!storageDir.exists()) {
                // The result of mkdir is not checked; if the folder cannot be made, opening the
                // output stream throws and the catch handles it.
                storageDir.mkdir();
            }
            String externalStorage = "";
            // Both branches build the same path, so the item type affects only the toast text and
            // which MediaStore table is updated.
            if (itemType.equalsIgnoreCase("type_image")) {
                externalStorage = Environment.getExternalStorageDirectory() + "/WhatsAppStatuses/"
                        + fromFile.getName();
            } else {
                externalStorage = Environment.getExternalStorageDirectory() + "/WhatsAppStatuses/"
                        + fromFile.getName();
            }
            File toFile = new File(externalStorage);
            // The check is by name alone, so a different file with the same name is reported as
            // already saved.
            if (!toFile.exists()) {
                InputStream in = new FileInputStream(path);
                OutputStream out = new FileOutputStream(externalStorage);
                boolean copied = false;
                try {
                    // Copy the bits from instream to outstream
                    byte[] buf = new byte[1024];
                    int len;

                    // read returns -1 at end of stream, which ends the loop; a 2500-byte file is
                    // copied in three writes of 1024, 1024 and 452 bytes.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                    copied = true;
                } finally {
                    in.close();
                    out.close();
                    // A partial copy would count as already saved on every later try.
                    if (!copied) toFile.delete();
                }

                // The gallery is updated only for a new copy, so an existing file never gets a
                // second MediaStore row from this method.
                if (itemType.equalsIgnoreCase("type_image"))
                    refreshGalleryForPicture(externalStorage);
                else
                    refreshGalleryForVideo(externalStorage);

                Toast.makeText(mContext, savedMsg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, alreadySaveMsg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e){
            e.printStackTrace();
            Toast.makeText(mContext, "Could not save!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inserts a MediaStore row that points at the saved path with a wildcard image MIME type, so
     * gallery apps can list it.
     */
    private void refreshGalleryForPicture(String orignalPath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, orignalPath);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private void refreshGalleryForVideo(String orignalPath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, orignalPath);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
        mContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Reads until -1 into a growing buffer and returns every byte read; the caller keeps ownership
     * of the stream and must close it.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    // Delete picture from the media database as well as from storage
    public void deletePicture(String imagePath, final DialogCallback callback) {
        final File file = new File(imagePath);
        try {
            // Scanning first yields the file's MediaStore URI, so its database row can be removed
            // along with the file.
            MediaScannerConnection.scanFile(mContext,
                    new String[]{imagePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            // The URI is null when the scanner produces no entry for the path, and
                            // then only the file itself is deleted.
                            if (uri != null) {
                                mContext.getContentResolver().delete(uri, null, null);
                            }
                            // A file that no longer exists after the attempt counts as deleted, so
                            // a second delete of the same path still reports success.
                            final boolean deleted = file.delete() || !file.exists();
                            // The scanner answers on a thread of its own, and the callbacks update
                            // views, so they run on the main thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (deleted) callback.onActionComplete();
                                    else callback.onActionFailed();
                                }
                            });
                        }
                    });
        }catch (Exception e){e.printStackTrace();callback.onActionFailed();}
    }
}
