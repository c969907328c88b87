/*
 * Lists video files from one of two external-storage folders in a three-column grid, plays a
 * chosen one in a full-screen dialog, and lets the user save it or delete it. The type argument
 * picks the folder: "type_status" means the WhatsApp statuses folder, and any other value means
 * the saved-statuses folder. Once the view exists the fragment asks for storage permission. After
 * it is granted, prepareToGetStatsuses either reuses the list cached on the WhatsAppStatus
 * singleton or starts GetStausesAsyncTask, which scans the folder off the main thread, stores the
 * result in the singleton and then binds the adapter. A delete finishes in onActionComplete, which
 * removes the entry that showVideo remembered.
 */
package com.bellador.whatsappstatus.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.easyvideoplayer.EasyVideoCallback;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.bellador.whatsappstatus.R;
import com.bellador.whatsappstatus.adapters.StatusVideoAdapter;
import com.bellador.whatsappstatus.app.WhatsAppStatus;
import com.bellador.whatsappstatus.interfaces.DialogCallback;
import com.bellador.whatsappstatus.models.Status;
import com.bellador.whatsappstatus.utils.UtilMethods;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Implements the player callbacks, which are all empty here, and DialogCallback so that
 * deletePicture can report back to this fragment.
 */
public class StatusVideoFragment extends Fragment implements EasyVideoCallback, DialogCallback {
    public static final String ARGS_TYPE = "args_type";
    public static final String ARGS_ARG2 = "args_arg2";
    /**
     * Request code that onRequestPermissionsResult matches to resume loading after the user
     * answers.
     */
    private static final int REQUEST_READ_WRITE_STORAGE = 11;
    public static final String TAG = StatusVideoFragment.class.getSimpleName();
    private RecyclerView mRecyclerStatus;
    private StatusVideoAdapter mStatusAdapter;
    /**
     * Overwritten in onCreateView, so it refers to the fragment whose view was created most
     * recently.
     */
    public static StatusVideoFragment sInstance;
    /**
     * Every folder, cache and icon choice compares this against "type_status" ignoring case. It
     * stays empty if no arguments were set.
     */
    private String mFragmentType = "";
    private String mArg2 = "";
    /**
     * Index into the cached list for the current type, set by showVideo and read by
     * onActionComplete. It stays -1 until a video is opened.
     */
    private int mAdapterPosition = -1;
    /**
     * Raw directory listing, non-video files included, overwritten by both getStatuses and
     * checkIsNewFilesAvailable.
     */
    private File[] listFile;
    private Dialog mVideoViewDialog;
    private EasyVideoPlayer videoView;

    /**
     * The values go into the arguments bundle, so getAllArguments can read them back when the view
     * is created.
     */
    public static Fragment newInstance(String type, String arg2) {
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_TYPE, type);
        bundle.putString(ARGS_ARG2, arg2);
        Fragment f = new StatusVideoFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_status_video, container, false);
        sInstance = StatusVideoFragment.this;
        getAllArguments();
        init(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts here, after the recycler view has been found in onCreateView.
        requestPermission();
    }

    @Override
    public void onActionComplete() {
        // The adapter was built from this same singleton list, so mAdapterPosition indexes the
        // deleted video in it. The adapter is rebuilt from the shortened list.
        if (mFragmentType.equalsIgnoreCase("type_status")) {
            WhatsAppStatus.getInstance().getStatusesVideosList().remove(mAdapterPosition);
            setAdapter(WhatsAppStatus.getInstance().getStatusesVideosList());
            mStatusAdapter.notifyDataSetChanged();
        } else {
            WhatsAppStatus.getInstance().getSavedStatusesVideosList().remove(mAdapterPosition);
            setAdapter(WhatsAppStatus.getInstance().getSavedStatusesVideosList());
            mStatusAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActionFailed() {
    }

    /**
     * doInBackground does the directory scan and thumbnail decoding off the main thread.
     * onPostExecute runs on the main thread after getStatuses has stored the new list, so the
     * adapter sees fresh data.
     */
    public class GetStausesAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (mFragmentType.equalsIgnoreCase("type_status")) {
                setAdapter(WhatsAppStatus.getInstance().getStatusesVideosList());
            } else {
                setAdapter(WhatsAppStatus.getInstance().getSavedStatusesVideosList());
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            getStatuses();
            return null;
        }
    }

    /**
     * adapterPosition must be valid for the cached list of the current type, because it is used
     * directly with get().
     */
    public void showVideo(int adapterPosition) {
        mAdapterPosition = adapterPosition;
        mVideoViewDialog = new Dialog(getContext(), R.style.AppTheme);
        mVideoViewDialog.setContentView(R.layout.video_play_dialog);
        String path= "";
        if (mFragmentType.equalsIgnoreCase("type_status")) {
            path = WhatsAppStatus.getInstance().getStatusesVideosList().get(adapterPosition).getPath();
        } else {
            path = WhatsAppStatus.getInstance().getSavedStatusesVideosList().get(adapterPosition).getPath();
        }
        videoView = mVideoViewDialog.findViewById(R.id.videoViewDialog);

        ImageView download = mVideoViewDialog.findViewById(R.id.imgIcSaveStatusDialogVideoPlay);
        if (mFragmentType.equalsIgnoreCase("type_status")) {
            download.setImageResource(R.drawable.ic_file_download_black_24dp);
        } else {
            download.setImageResource(R.drawable.ic_delete_black_24dp);
        }

        videoView.setCallback(StatusVideoFragment.this);
        videoView.setSource(Uri.parse(path));
        // Autoplay is turned off and start() is then called explicitly.
        videoView.setAutoPlay(false);
        videoView.start();

        // path is reassigned above, so it isn't effectively final. The anonymous listener needs
        // this final copy to capture it.
        final String videoFromPath = path;

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving leaves the dialog open. Deleting closes it first and passes this
                // fragment, so onActionComplete or onActionFailed receives the outcome.
                if (mFragmentType.equalsIgnoreCase("type_status")) {
                    new UtilMethods(getContext()).savePicture(videoFromPath, "type_video");
                } else {
                    mVideoViewDialog.dismiss();
                    new UtilMethods(getContext()).deletePicture(videoFromPath, StatusVideoFragment.this);
                }
            }
        });

        mVideoViewDialog.show();
    }

    @Override
    public void onStarted(EasyVideoPlayer player) {

    }

    @Override
    public void onPaused(EasyVideoPlayer player) {

    }

    @Override
    public void onPreparing(EasyVideoPlayer player) {

    }

    @Override
    public void onPrepared(EasyVideoPlayer player) {

    }

    @Override
    public void onBuffering(int percent) {

    }

    @Override
    public void onError(EasyVideoPlayer player, Exception e) {

    }

    @Override
    public void onCompletion(EasyVideoPlayer player) {

    }

    @Override
    public void onRetry(EasyVideoPlayer player, Uri source) {

    }

    @Override
    public void onSubmit(EasyVideoPlayer player, Uri source) {

    }

    /**
     * Runs on the AsyncTask's background thread. If the folder is missing, the cached list is left
     * untouched. The id given to each Status is its index in the raw listing, not its place after
     * sorting. For example, a listing of [a.jpg, b.mp4] gives b.mp4 the id 1.
     */
    public void getStatuses() {
        File dir;
        if (mFragmentType.equalsIgnoreCase("type_status")) {
            dir = new File(Environment.getExternalStorageDirectory(), "Whatsapp/Media/.Statuses");
        } else {
            dir = new File(Environment.getExternalStorageDirectory(), "/WhatsAppStatuses");
        }
        if (dir.exists() && dir.isDirectory()) {
            listFile = dir.listFiles();

            ArrayList<Status> statusesVideosList = new ArrayList<>();
            statusesVideosList.clear();

            for (int i = 0; i < listFile.length; i++) {
                Status status = null;
                // Only the file name is checked here, so a file is kept or skipped by its
                // extension alone.
                if (isVideoFile(listFile[i].getAbsolutePath())) {
                    //video
                    Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(listFile[i].getAbsolutePath(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    // A video that gives no frame (corrupt, or still being written) is listed
                    // without a thumbnail.
                    byte[] thumbArray = bmThumbnail != null ? getBitmapAsByteArray(bmThumbnail) : null;
                    status = new Status(i, bmThumbnail, thumbArray, listFile[i].getAbsolutePath(), "type_video", listFile[i].lastModified());
                }
                if (status != null) {
                    statusesVideosList.add(status);
                }
            }
            // newest first
            Collections.sort(statusesVideosList, new Comparator<Status>() {
                @Override
                public int compare(Status o1, Status o2) {
                    // Uses the sign of the long difference instead of casting it to int, which
                    // could truncate large gaps. For modify dates 2000 and 1000, the difference is
                    // 1000, so -1 is returned and the newer file comes first.
                    if ((o1.getLastModifyDate() - o2.getLastModifyDate()) > 0) return -1;
                    if ((o1.getLastModifyDate() - o2.getLastModifyDate()) < 0) return 1;
                    return 0;
                }
            });
            // The old list is emptied and then replaced by the new list in the singleton.
            if (mFragmentType.equalsIgnoreCase("type_status")) {
                WhatsAppStatus.getInstance().getStatusesVideosList().clear();
                WhatsAppStatus.getInstance().setStatusesVideosList(statusesVideosList);
            } else {
                WhatsAppStatus.getInstance().getSavedStatusesVideosList().clear();
                WhatsAppStatus.getInstance().setSavedStatusesVideosList(statusesVideosList);
            }
        }
    }

    public static byte[] getBitmapAsByteArray(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so Bitmap.compress ignores the quality value of 25 here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 25, outputStream);
        return outputStream.toByteArray();
    }

    public static boolean isVideoFile(String path) {
        // The MIME type is guessed from the name's extension. A name with an unknown or missing
        // extension gives null and is rejected.
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    private void setAdapter(ArrayList<Status> statuses) {
        // A new adapter and a new three-span grid layout manager are created on each call.
        mStatusAdapter = new StatusVideoAdapter(getContext(), statuses, mFragmentType);
        mRecyclerStatus.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mRecyclerStatus.setAdapter(mStatusAdapter);
    }

    private void requestPermission() {
        // Runtime permission checks apply only from API 23. Older versions hold the permission
        // from install, so loading starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteExternalStoragePermission = getActivity().checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                // Loading waits until onRequestPermissionsResult runs.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_READ_WRITE_STORAGE);
            } else {
                prepareToGetStatsuses();
            }
        } else {
            prepareToGetStatsuses();
        }
    }

    /**
     * An empty cache always triggers a scan. Otherwise a scan runs only when the folder holds more
     * videos than the cache. With 5 cached videos, a folder of 7 videos rescans, while a folder of
     * 4 reuses the cached 5.
     */
    private void prepareToGetStatsuses() {
        if (mFragmentType.equalsIgnoreCase("type_status")) {
            if (WhatsAppStatus.getInstance().getStatusesVideosList().size() == 0) {
                new GetStausesAsyncTask().execute();
            } else {
                if (checkIsNewFilesAvailable()) {
                    new GetStausesAsyncTask().execute();
                } else {
                    setAdapter(WhatsAppStatus.getInstance().getStatusesVideosList());
                }
            }
        } else {
            if (WhatsAppStatus.getInstance().getSavedStatusesVideosList().size() == 0) {
                new GetStausesAsyncTask().execute();
            } else {
                if (checkIsNewFilesAvailable()) {
                    new GetStausesAsyncTask().execute();
                } else {
                    setAdapter(WhatsAppStatus.getInstance().getSavedStatusesVideosList());
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_READ_WRITE_STORAGE:
                // Only one permission was requested, so only the first result is checked. If it is
                // denied, nothing is loaded.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    prepareToGetStatsuses();
                }
                break;
        }
    }

    public void getAllArguments() {
        //get args from bundle
        if (getArguments() != null) {
            // These overwrite the empty defaults only when an arguments bundle exists.
            mFragmentType = getArguments().getString(ARGS_TYPE);
            mArg2 = getArguments().getString(ARGS_ARG2);
        }
    }

    private void init(View rootView) {
        // Must run before setAdapter, which uses mRecyclerStatus.
        mRecyclerStatus = rootView.findViewById(R.id.recyclerStatusVideoFragment);
    }

    @Override
    public void onPause() {
        super.onPause();
        // videoView is null until showVideo has run once. Pausing here stops playback while the
        // fragment isn't in the foreground.
        if (videoView != null) {
            videoView.pause();
        }
    }

    /**
     * Runs on the calling thread. It only lists the folder and counts the names, with no thumbnail
     * decoding. It returns true only when the video count is strictly greater than the cached
     * size, and false when the folder is missing.
     */
    private boolean checkIsNewFilesAvailable() {
        File dir;
        if (mFragmentType.equalsIgnoreCase("type_status")) {
            dir = new File(Environment.getExternalStorageDirectory(), "Whatsapp/Media/.Statuses");
        } else {
            dir = new File(Environment.getExternalStorageDirectory(), "/WhatsAppStatuses");
        }
        if (dir.exists() && dir.isDirectory()) {
            listFile = dir.listFiles();
            int c = 0;
            for (int i = 0; i < listFile.length; i++) {
                if (isVideoFile(listFile[i].getAbsolutePath())) {
                    c++;
                }
            }
            if (mFragmentType.equalsIgnoreCase("type_status")) {
                if (c > WhatsAppStatus.getInstance().getStatusesVideosList().size()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (c > WhatsAppStatus.getInstance().getSavedStatusesVideosList().size()) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }
}
