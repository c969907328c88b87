/*
 * Binds video statuses into the same item_status layout the image adapter uses, with the play
 * overlay always visible. A thumbnail comes from the cached bitmap when one exists; otherwise
 * Glide loads the stored bytes. Tapping the thumbnail or the play icon opens the video through the
 * StatusVideoFragment singleton at the item's adapter position. The save button saves as
 * "type_video" for the "type_status" list, and for other types calls deletePicture with the holder
 * as DialogCallback. Unlike the image adapter, this adapter binds every status, including those
 * marked deleted.
 */
package com.bellador.whatsappstatus.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bellador.whatsappstatus.R;
import com.bellador.whatsappstatus.fragments.StatusVideoFragment;
import com.bellador.whatsappstatus.interfaces.DialogCallback;
import com.bellador.whatsappstatus.models.Status;
import com.bellador.whatsappstatus.utils.UtilMethods;

import java.util.ArrayList;

public class StatusVideoAdapter extends RecyclerView.Adapter<StatusVideoAdapter.StatusViewHolder> {

    private Context mContext;
    /**
     * Stored by reference; setList swaps it without notifying the view.
     */
    private ArrayList<Status> mStatusList;
    private String mType;

    public StatusVideoAdapter(Context context, ArrayList<Status> statusList, String type) {
        this.mContext = context;
        this.mStatusList = statusList;
        this.mType = type;
    }

    @NonNull
    @Override
    public StatusViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_status, parent, false);
        return new StatusViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull StatusViewHolder holder, int position) {
        Status status = mStatusList.get(position);
        // Binds every item with no deleted check, so each recycled holder always gets fresh
        // content.
        holder.bindStatus(status);
    }

    @Override
    public int getItemCount() {
        return mStatusList.size();
    }

    public class StatusViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DialogCallback {
        private ImageView mImgThumbanil, mImgIcSave, mImgIcPlay;
        private RelativeLayout mLayoutIcSaveDelContainer, mLayoutIcPlayContainer;

        public StatusViewHolder(View itemView) {
            super(itemView);
            init(itemView);
        }

        public void bindStatus(Status status) {
            if (status.getBitmap() != null)
                mImgThumbanil.setImageBitmap(status.getBitmap());
            else
                Glide.with(mContext).load(status.getImgBytes()).into(mImgThumbanil);
            // The play overlay marks the item as a video and is shown for both list types.
            mLayoutIcPlayContainer.setVisibility(View.VISIBLE);
            // For "type_status" the download icon is shown. Any other type gets the delete icon,
            // but that icon and its container are hidden.
            if (mType.equalsIgnoreCase("type_status")) {
                mImgIcSave.setImageResource(R.drawable.ic_file_download_black_24dp);
                mImgIcSave.setVisibility(View.VISIBLE);
                mLayoutIcSaveDelContainer.setVisibility(View.VISIBLE);
            } else {
                mImgIcSave.setImageResource(R.drawable.ic_delete_black_24dp);
                mImgIcSave.setVisibility(View.GONE);
                mLayoutIcSaveDelContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void onActionFailed() {

        }

        @Override
        public void onActionComplete() {

        }
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The thumbnail case falls through, so the thumbnail and the play icon both open
                // the same video.
                case R.id.imgStatusThumbanilItemStatus:
                case R.id.imgIcPlayItemStatus:
                    StatusVideoFragment.sInstance.showVideo(getAdapterPosition());
                    break;
                case R.id.imgIcSaveStatusItemStatus:
                    // Saves with "type_video" where the image adapter passes "type_image"; other
                    // list types go to deletePicture with this holder as the callback.
                    if (mType.equalsIgnoreCase("type_status"))
                        new UtilMethods(mContext).savePicture(mStatusList.get(getAdapterPosition()).getPath(), "type_video");
                    else
                        new UtilMethods(mContext).deletePicture(mStatusList.get(getAdapterPosition()).getPath(), this);
            }
        }

        private void init(View view) {
            mImgIcSave = view.findViewById(R.id.imgIcSaveStatusItemStatus);
            mImgThumbanil = view.findViewById(R.id.imgStatusThumbanilItemStatus);
            mLayoutIcSaveDelContainer = view.findViewById(R.id.layoutIcSaveDelContainer);
            mLayoutIcPlayContainer = view.findViewById(R.id.layoutIcPlayContainer);
            // Only this adapter looks up the play icon, so only video items respond to taps on it.
            mImgIcPlay = view.findViewById(R.id.imgIcPlayItemStatus);
            setClickListeners();
        }

        private void setClickListeners() {
            mImgThumbanil.setOnClickListener(this);
            mImgIcSave.setOnClickListener(this);
            mImgIcPlay.setOnClickListener(this);
        }
    }

    /**
     * Replaces the list reference without notifying, so the caller has to trigger a refresh for
     * the view to change.
     */
    public void setList(ArrayList<Status> statusList) {
        this.mStatusList = statusList;
    }
}
