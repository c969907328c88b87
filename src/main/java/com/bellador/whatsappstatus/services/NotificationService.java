/*
 * Started service that lists the WhatsApp status folder on each start, compares the file names
 * with a list kept in SharedPref and posts a notification opening MainActivity when unseen names
 * appear. On API 23 and up, onStartCommand scans only if storage permission is granted; otherwise
 * it sends one permission reminder, guarded by a SharedPref flag. checkIfNewFilesAreAvailable
 * takes names from getStatuses, records each unseen name at once and then calls
 * displayNotification. The service returns START_STICKY and sends a broadcast when destroyed.
 */
package com.bellador.whatsappstatus.services;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bellador.whatsappstatus.R;
import com.bellador.whatsappstatus.activities.MainActivity;
import com.bellador.whatsappstatus.app.SharedPref;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Random;

public class NotificationService extends Service {

    public static final String TAG = NotificationService.class.getName();
    /**
     * The boot receiver uses this as the request code of the PendingIntent that starts this
     * service.
     */
    public static final int SERVICE_ID = 121;

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.i("service", "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        // if SP list does not contains unique image/video ID then show notification
        SharedPref.getInstance(getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                checkIfNewFilesAreAvailable();
            } else {
                // The flag is set true before the reminder is posted, and nothing here clears it,
                // so the reminder appears at most once even if permission stays denied.
                boolean isAllowPermissionNotificationAlreadySent = SharedPref.getInstance(this.getApplicationContext()).getSPBoolean("sp_is_allow_permission_sent", false);
                if(!isAllowPermissionNotificationAlreadySent){
                    SharedPref.getInstance(getApplicationContext()).setSPBoolean("sp_is_allow_permission_sent", true);
                    displayNotification("Please allow permission!", "Allow storage read/write permission to get notified " + "when new statuses are available to save");
                }
            }
        } else {
            checkIfNewFilesAreAvailable();
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /*
    * Check if new file is available in dir by comparing the latest file name in SharedPref and the new list
    * Note: list contains image names from WhatsApp status dir mention in getStatuses() method
    * */
    private void checkIfNewFilesAreAvailable(){
        ArrayList<String> list = getStatuses();
        Log.e("listSize", "WhatsApp dir list size: " + list.size());
        // An empty or missing folder returns early, so the saved list is left unchanged and
        // nothing is posted.
        if (!list.isEmpty() && list.size() != 0) {
            ArrayList<String > spList = SharedPref.getInstance(this.getApplicationContext()).getList("sp_status_list");
            Log.e("listSize", "SP list size: " + spList.size());
            ArrayList<String > newList = new ArrayList<>();
            for (String item: list) {
                // Example: folder {a, b, c} and saved {a, b} give newList {c} and one
                // notification; the next run finds nothing new and stays silent.
                if (!spList.contains(item)) {
                    // Store new ID into saved list
                    SharedPref.getInstance(this.getApplicationContext()).addIdToList(item, "sp_status_list");
                    newList.add(item);
                }
            }
            Log.e("listSize", "newList list size: " + newList.size());
            // Posts a single notification however many new names were found.
            if(!newList.isEmpty() && newList.size() != 0) {
                displayNotification("New statuses are up!", "Tap to view new statuses and save them before they got expire!");
            }
        }
    }

    public ArrayList<String > getStatuses(){
        ArrayList<String > list = new ArrayList<>();
        // The path is resolved under the external storage root.
        File dir = new File(Environment.getExternalStorageDirectory(), "Whatsapp/Media/.Statuses");
        if (dir.exists() && dir.isDirectory()) {
            File[] listFile = dir.listFiles();
            list.clear();
            // Every entry is added by bare name, including subdirectories and hidden files.
            for(int i = 0; i < listFile.length; i++) {
                list.add(listFile[i].getName());
            }
        }
        return list;
    }

    /**
     * Judges only by the extension in the name; if no MIME type can be guessed, it returns false.
     */
    public static boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    public void displayNotification(String shortText, String longText) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(this.getApplicationContext(), MainActivity.class);
        // A fresh action makes each Intent differ from the previous one, so with the fixed request
        // code 65261 and FLAG_UPDATE_CURRENT a new PendingIntent is created instead of the old one
        // being updated.
        notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
        // If MainActivity is already on top, that instance receives the Intent instead of a new
        // one being started.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSound(alarmSound);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setSmallIcon(R.mipmap.ic_launcher);

        builder.setContentTitle("WhatsApp Status");
        builder.setContentText(shortText);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(longText);
        builder.setStyle(bigText);
        // Tapping the notification removes it.
        builder.setAutoCancel(true);
        long milliTime = System.currentTimeMillis();
        // This value is only logged and plays no other part.
        int notitime = new Random(milliTime).nextInt();
        Log.e(TAG, "Notification time : " + notitime);

        Random rand = new Random();
        // nextInt(935) + 65 gives an id from 65 to 999; random ids keep successive notifications
        // from usually replacing each other, though two can collide.
        int iid = rand.nextInt(1000 - 65) + 65;
        builder.setContentIntent(PendingIntent.getActivity(this, 65261, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        notificationManager.notify(iid, builder.build());
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        Log.i(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent)
    {
        super.onRebind(intent);
        Log.i(TAG, "onRebind");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        Log.i(TAG, "onBind");
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onDestroy()
    {
        Log.i(TAG, "ondestroy!");
        // Sends a broadcast with this action each time the service is destroyed.
        Intent broadcastIntent = new Intent("uk.ac.shef.oak.ActivityRecognition.RestartSensor");
        sendBroadcast(broadcastIntent);
        super.onDestroy();
    }
}
