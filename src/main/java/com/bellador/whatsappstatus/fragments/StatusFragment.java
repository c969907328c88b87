/*
 * Shows one type's pictures in a three-column grid, loads them in the background and opens the
 * full-screen viewer on a click. On view creation the storage permission is checked first, and
 * only a grant reaches prepareToGetStatuses, which either binds the cached list or starts
 * GetStatusesAsyncTask. The task scans the folder off the main thread, reading each picture's
 * bytes and sorting by modification time, and stores the result in the WhatsAppStatus list for the
 * type. It then binds that list on the main thread. When the viewer reports a deletion, the entry
 * at that position is removed from the same cached list and the adapter is told.
 */
package com.bellador.whatsappstatus.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellador.whatsappstatus.R;
import com.bellador.whatsappstatus.activities.FullImageActivity;
import com.bellador.whatsappstatus.adapters.StatusAdapter;
import com.bellador.whatsappstatus.app.Constants;
import com.bellador.whatsappstatus.app.WhatsAppStatus;
import com.bellador.whatsappstatus.models.Status;
import com.bellador.whatsappstatus.utils.UtilMethods;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Pictures' counterpart of StatusVideoFragment: "type_status" lists the status folder, any other
 * type the saved folder. The scan is cached in the WhatsAppStatus list that FullImageActivity
 * pages through, so the grid's positions are that list's.
 */
public class StatusFragment extends Fragment {
    /**
     * These key strings match StatusViewPagerFragment's, which creates this page with its own
     * type.
     */
    public static final String ARGS_TYPE = "args_type";
    public static final String ARGS_ARG2 = "args_arg2";
    /**
     * Only a permission answer carrying this code triggers a load in onRequestPermissionsResult.
     */
    private static final int REQUEST_READ_WRITE_STORAGE = 11;
    /**
     * Lets onActivityResult tell the viewer's answer apart from other results.
     */
    private static final int REQUEST_FULL_IMAGE = 12;
    public static final String TAG = StatusFragment.class.getSimpleName();
    private RecyclerView mRecyclerStatus;
    private StatusAdapter mStatusAdapter;
    /**
     * Each onCreateView overwrites this, so it holds the pictures page whose view was created
     * last, of either type.
     */
    public static StatusFragment sInstance;
    /**
     * Stays "" when there are no arguments; "" is not the status type, so such a page reads the
     * saved folder and list.
     */
    private String mFragmentType = "";
    private String mArg2 = "";

    public static Fragment newInstance(String type, String arg2) {
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_TYPE, type);
        bundle.putString(ARGS_ARG2, arg2);
        Fragment f = new StatusFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_status, container, false);
        sInstance = StatusFragment.this;
        // Must run before onViewCreated starts loading, because the type chooses both the folder
        // and the cached list.
        getAllArguments();
        mRecyclerStatus = rootView.findViewById(R.id.recyclerStatusFragment);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after the permission check, either at once or from the permission
        // answer.
        requestPermission();
    }

    /**
     * Opens the viewer at this position of the list for this fragment's type.
     */
    public void onItemClicked(int position) {
        Intent intent = new Intent(getContext(), FullImageActivity.class);
        // Positions in the grid are indexes into the cached list for this type, since that list is
        // what the adapter shows.
        intent.putExtra(Constants.ITEM_ID, position);
        intent.putExtra(Constants.FRAGMENT_TYPE, mFragmentType);
        startActivityForResult(intent, REQUEST_FULL_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The viewer returns RESULT_OK only after it deleted the picture at that position.
        if (requestCode == REQUEST_FULL_IMAGE && resultCode == Activity.RESULT_OK) {
            // A missing extra yields -1.
            int position = data.getIntExtra(Constants.DELETED_ITEM_ADAPTER_POSITION, -1);
            getStatusesList().remove(position);
            mStatusAdapter.notifyItemRemoved(position);
        }
    }

    /**
     * doInBackground does the file reading off the main thread; onPostExecute runs on the main
     * thread, where the RecyclerView may be touched.
     */
    private class GetStatusesAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            getStatuses();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            setAdapter(getStatusesList());
        }
    }

    /**
     * Rebuilds the cached list for the current type, newest first. If the folder is missing, the
     * cache is left as it was.
     */
    public void getStatuses() {
        File dir = getStatusesDir();
        if (dir.exists() && dir.isDirectory()) {
            File[] listFile = dir.listFiles();
            ArrayList<Status> statuses = new ArrayList<>();
            // The index i counts every entry in the folder, non-pictures included, before sorting,
            // so the ids given to Status need not be consecutive.
            for (int i = 0; i < listFile.length; i++) {
                if (isImageFile(listFile[i].getAbsolutePath())) {
                    try {
                        FileInputStream in = new FileInputStream(listFile[i]);
                        byte[] imgBytes;
                        try {
                            // The whole file is read into memory as the item's bytes.
                            imgBytes = new UtilMethods(getContext()).getBytes(in);
                        } finally {
                            // Closing in finally releases the stream even when reading throws.
                            in.close();
                        }
                        statuses.add(new Status(i, null, imgBytes, listFile[i].getAbsolutePath(), Constants.TYPE_IMAGE, listFile[i].lastModified()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // newest first
            Collections.sort(statuses, new Comparator<Status>() {
                @Override
                public int compare(Status o1, Status o2) {
                    // Explicit comparisons keep long timestamps from being cut down to int. For
                    // 2000000 against 1000000 this returns -1, so the newer file sorts first.
                    if (o1.getLastModifyDate() > o2.getLastModifyDate()) return -1;
                    if (o1.getLastModifyDate() < o2.getLastModifyDate()) return 1;
                    return 0;
                }
            });
            // The fresh list replaces the cache for this type only, leaving the other type's list
            // as it was.
            if (isStatusType()) {
                WhatsAppStatus.getInstance().setStatusesList(statuses);
            } else {
                WhatsAppStatus.getInstance().setSavedStatusesList(statuses);
            }
        }
    }

    /**
     * Judged by the file name's content type, as StatusVideoFragment.isVideoFile judges videos.
     */
    private static boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        // An unknown extension gives null, so such files never count as pictures.
        return mimeType != null && mimeType.startsWith("image");
    }

    private boolean isStatusType() {
        return mFragmentType.equalsIgnoreCase(Constants.FRAGMENT_TYPE_STATUS);
    }

    private File getStatusesDir() {
        return new File(Environment.getExternalStorageDirectory(), isStatusType() ? Constants.WHATSPP_STATUS_DIR : Constants.SAVED_STATUS_DIR);
    }

    private ArrayList<Status> getStatusesList() {
        return isStatusType() ? WhatsAppStatus.getInstance().getStatusesList() : WhatsAppStatus.getInstance().getSavedStatusesList();
    }

    private void setAdapter(ArrayList<Status> statuses) {
        mStatusAdapter = new StatusAdapter(getContext(), statuses, mFragmentType);
        // Three columns per row.
        mRecyclerStatus.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mRecyclerStatus.setAdapter(mStatusAdapter);
    }

    private void requestPermission() {
        // Below Android M, permissions are granted at install, so loading proceeds without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The fragment's own requestPermissions routes the answer back to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_READ_WRITE_STORAGE);
        } else {
            prepareToGetStatuses();
        }
    }

    /**
     * Scans when nothing is cached or when the folder holds more pictures than the cache.
     * Otherwise the cached list is bound directly.
     */
    private void prepareToGetStatuses() {
        int pictures = 0;
        // listFiles returns null when the folder is missing, which leaves the count at 0.
        File[] files = getStatusesDir().listFiles();
        if (files != null) {
            for (File file : files) {
                if (isImageFile(file.getAbsolutePath())) pictures++;
            }
        }
        // With two cached items, a folder of three pictures triggers a rescan, while a folder of
        // one binds the two cached items unchanged.
        if (getStatusesList().size() == 0 || pictures > getStatusesList().size()) {
            new GetStatusesAsyncTask().execute();
        } else {
            setAdapter(getStatusesList());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or an empty result from a cancelled request, loads nothing, and the grid keeps
        // no adapter.
        if (requestCode == REQUEST_READ_WRITE_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            prepareToGetStatuses();
        }
    }

    public void getAllArguments() {
        if (getArguments() != null) {
            mFragmentType = getArguments().getString(ARGS_TYPE);
            mArg2 = getArguments().getString(ARGS_ARG2);
        }
    }
}
