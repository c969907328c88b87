/*
 * Shows one status picture full-screen in a zoomable PhotoView with a floating action menu.
 * newInstance stores a position, a type and a third string as arguments. onCreateView reads them
 * and finds the views, then onViewCreated builds the menu and loads the picture at that position
 * from the WhatsAppStatus lists. The status type offers Save and Send To; any other type offers
 * Delete and Send To. Send To re-encodes the image to a cached PNG and shares it through
 * FileProvider, and a completed delete returns the position to the host activity.
 */
package com.bellador.whatsappstatus.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList;
import com.bellador.whatsappstatus.R;
import com.bellador.whatsappstatus.app.Constants;
import com.bellador.whatsappstatus.app.WhatsAppStatus;
import com.bellador.whatsappstatus.interfaces.DialogCallback;
import com.bellador.whatsappstatus.models.Status;
import com.bellador.whatsappstatus.utils.UtilMethods;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FullImageFragment extends Fragment implements RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener, DialogCallback {

    public static final String TAG = FullImageFragment.class.getSimpleName();
    private PhotoView mPhotoView;
    private PhotoViewAttacher mPhotoViewAttacher;
    public static final String ARGS_ADAPTER_POSITIOM = "args_adapter_position";
    public static final String ARGS_ARG2 = "args_arg2";
    public static final String ARGS_ARG3 = "args_arg3";
    /**
     * Stays -1 only when the fragment has no arguments; getPicture then loads nothing.
     */
    private int mAdapterPosition = -1;
    /**
     * Equal to FRAGMENT_TYPE_STATUS, ignoring case, selects the statuses list; any other value
     * selects the saved list.
     */
    private String mFragmentType = "";
    private String mArg3 = "";
    private RapidFloatingActionButton mFloatingActionButton;
    private RapidFloatingActionLayout mFloatingActionLayout;
    private RapidFloatingActionHelper mFloatingActionHelper;
    private Status mStatus;
    private Bitmap bitmap;

    public FullImageFragment() {
    }

    /**
     * arg2 is the type and must not be null, because it is later compared with equalsIgnoreCase.
     * adapterPosition must be a valid index in the list that type selects.
     */
    public static Fragment newInstance(int adapterPosition, String arg2, String arg3) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARGS_ADAPTER_POSITIOM, adapterPosition);
        bundle.putString(ARGS_ARG2, arg2);
        bundle.putString(ARGS_ARG3, arg3);
        Fragment fragment = new FullImageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_full_image, container, false);
        // Arguments are read before onViewCreated, because both initRFAB and getPicture branch on
        // mFragmentType.
        getAllArguments();
        init(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the floating button, its layout and the type are already set
        // when the menu is built.
        initRFAB();
        getPicture();
    }

    /**
     * This fragment is passed as the callback only to deletePicture. The result carries the
     * deleted item's position, and then the host activity closes.
     */
    @Override
    public void onActionComplete() {
        Intent data = new Intent();
        data.putExtra(Constants.DELETED_ITEM_ADAPTER_POSITION, mAdapterPosition);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    /**
     * Nothing happens on failure, and the screen stays open.
     */
    @Override
    public void onActionFailed() {

    }

    private void initRFAB() {
        RapidFloatingActionContentLabelList rfaContent = new RapidFloatingActionContentLabelList(getContext());
        rfaContent.setOnRapidFloatingActionContentLabelListListener(this);
        List<RFACLabelItem> items = new ArrayList<>();

        // Item order matters: rfabClicked treats index 0 as Save or Delete and index 1 as Send To.
        if (mFragmentType.equalsIgnoreCase(Constants.FRAGMENT_TYPE_STATUS)) {
            items.add(new RFACLabelItem<Integer>()
                    .setLabel("Save")
                    .setResId(R.drawable.ic_file_download_black_24dp)
                    .setIconNormalColor(getContext().getResources().getColor(R.color.colorPrimary))
                    .setIconPressedColor(getContext().getResources().getColor(R.color.colorAccent))
                    .setLabelColor(getContext().getResources().getColor(R.color.colorPrimary))
                    .setLabelSizeSp(14)
                    .setWrapper(1));
        } else {
            items.add(new RFACLabelItem<Integer>()
                    .setLabel("Delete")
                    .setResId(R.drawable.ic_delete_black_24dp)
                    .setIconNormalColor(getContext().getResources().getColor(R.color.colorPrimary))
                    .setIconPressedColor(getContext().getResources().getColor(R.color.colorAccent))
                    .setLabelColor(getContext().getResources().getColor(R.color.colorPrimary))
                    .setLabelSizeSp(14)
                    .setWrapper(1));
        }

        items.add(new RFACLabelItem<Integer>()
                .setLabel("Send To")
                .setResId(R.drawable.ic_share)
                .setIconNormalColor(getContext().getResources().getColor(R.color.colorPrimary))
                .setIconPressedColor(getContext().getResources().getColor(R.color.colorAccent))
                .setLabelColor(getContext().getResources().getColor(R.color.colorPrimary))
                .setLabelSizeSp(14)
                .setWrapper(2));

        rfaContent.setItems(items).setIconShadowColor(0xff888888);
        // build ties the content list to the layout and button; the helper is kept to close the
        // menu after a click.
        mFloatingActionHelper = new RapidFloatingActionHelper(
                getContext(),
                mFloatingActionLayout,
                mFloatingActionButton,
                rfaContent).build();
    }

    @Override
    public void onRFACItemLabelClick(int position, RFACLabelItem item) {
        // Closes the menu before acting, for a tap on either the label or the icon.
        mFloatingActionHelper.toggleContent();
        rfabClicked(position, item);
    }

    private void rfabClicked(int position, RFACLabelItem item) {
        switch (position) {
            case 0:
                if (mFragmentType.equalsIgnoreCase(Constants.FRAGMENT_TYPE_STATUS)) {
                    // The path is read from the singleton again at click time with the same index,
                    // not from mStatus, so a list replaced meanwhile supplies whatever item sits
                    // at that index now.
                    String imagePath = WhatsAppStatus.getInstance().getStatusesList().get(mAdapterPosition).getPath();
                    new UtilMethods(getContext()).savePicture(imagePath, Constants.TYPE_IMAGE);
                } else {
                    String imagePath = WhatsAppStatus.getInstance().getSavedStatusesList().get(mAdapterPosition).getPath();
                    // Passing this fragment routes the outcome to onActionComplete or
                    // onActionFailed.
                    new UtilMethods(getContext()).deletePicture(imagePath, FullImageFragment.this);
                }
                break;
            case 1:
                if (mFragmentType.equalsIgnoreCase(Constants.FRAGMENT_TYPE_STATUS)) {
                    String imagePath = WhatsAppStatus.getInstance().getStatusesList().get(mAdapterPosition).getPath();
                    openWhatsApp(imagePath);
                } else {
                    String imagePath = WhatsAppStatus.getInstance().getSavedStatusesList().get(mAdapterPosition).getPath();
                    openWhatsApp(imagePath);
                }
                break;
        }
    }

    /**
     * Opens a system chooser for any app that accepts the shared image, not one fixed app.
     */
    private void openWhatsApp(String imagePath) {
        try {
            // Decodes at full size with default options, then re-encodes as PNG, a lossless format
            // for which the quality value has no effect.
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, bmOptions);
            // A missing or unreadable file decodes to null and leaves nothing to share.
            if (bitmap == null) return;
            File cachePath = new File(getActivity().getCacheDir(), "images");
            cachePath.mkdirs(); // don't forget to make the directory
            // One fixed name, so each share replaces the previous cached copy.
            FileOutputStream stream = new FileOutputStream(cachePath + "/image.png"); // overwrites this image every time
            boolean written;
            try {
                written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } finally {
                // The stream closes in finally even if compress throws.
                stream.close();
            }
            // A failed encode stops here rather than sharing a partial file.
            if (!written) return;
        } catch (IOException e) {
            e.printStackTrace();
            // The cached image would be an earlier picture's, or none.
            return;
        }

        // Rebuilds the exact path written above. FileProvider throws IllegalArgumentException if
        // this file lies outside the paths set up for that authority.
        File imageDir = new File(getActivity().getCacheDir(), "images");
        File newFile = new File(imageDir, "image.png");
        Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.bellador.whatsappstatus.fileprovider", newFile);

        if (contentUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Lets the receiving app read the content URI without storage permission.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // FileProvider reports the MIME type from the file extension, here image/png.
            shareIntent.setDataAndType(contentUri, getActivity().getContentResolver().getType(contentUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            startActivity(Intent.createChooser(shareIntent, "Choose an app"));
        }
    }

    @Override
    public void onRFACItemIconClick(int position, RFACLabelItem item) {
        mFloatingActionHelper.toggleContent();
        rfabClicked(position, item);
    }

    /**
     * Picks the list by type, as rfabClicked does, and does nothing without a position.
     */
    private void getPicture() {
        if (mAdapterPosition != -1) {
            if (mFragmentType.equalsIgnoreCase(Constants.FRAGMENT_TYPE_STATUS)) {
                mStatus = WhatsAppStatus.getInstance().getStatusesList().get(mAdapterPosition);
            } else {
                mStatus = WhatsAppStatus.getInstance().getSavedStatusesList().get(mAdapterPosition);
            }
            setPicture();
        }
    }

    private void setPicture() {
        try {
            // A bitmap already held in the Status is shown directly; otherwise Glide decodes the
            // stored bytes and loads them into the view asynchronously.
            if (mStatus.getBitmap() != null) {
                mPhotoView.setImageBitmap(mStatus.getBitmap());
            } else {
                Glide.with(getContext()).load(mStatus.getImgBytes()).into(mPhotoView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init(View view) {
        mPhotoView = view.findViewById(R.id.photo_view);
        // Wraps the PhotoView for pinch-zoom and pan gestures.
        mPhotoViewAttacher = new PhotoViewAttacher(mPhotoView);
        mFloatingActionButton = view.findViewById(R.id.rfabFullImageFragment);
        mFloatingActionLayout = view.findViewById(R.id.rfalFullImageFragment);
    }

    public void getAllArguments() {
        if (getArguments() != null) {
            // getInt gives 0 for a missing key, so a bundle without a position shows the first
            // item rather than none.
            mAdapterPosition = getArguments().getInt(ARGS_ADAPTER_POSITIOM);
            mFragmentType = getArguments().getString(ARGS_ARG2);
            mArg3 = getArguments().getString(ARGS_ARG3);
        }
    }
}
