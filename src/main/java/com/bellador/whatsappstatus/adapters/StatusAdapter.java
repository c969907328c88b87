/*
 * Binds image statuses into a RecyclerView, showing each item's thumbnail with a save or delete
 * button that depends on the list type. For "type_status" a download icon is shown, and tapping it
 * saves the file as "type_image". Other types get a delete icon inside a hidden container; the
 * click handler sends those items to UtilMethods.deletePicture, with the holder as DialogCallback.
 * When that callback reports completion, onActionComplete removes the item from the shared
 * WhatsAppStatus list and from this adapter's list, then refreshes positions. Thumbnail taps go to
 * the StatusFragment singleton with the item's adapter position.
 */
package com.bellador.whatsappstatus.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bellador.whatsappstatus.R;
import com.bellador.whatsappstatus.app.WhatsAppStatus;
import com.bellador.whatsappstatus.fragments.StatusFragment;
import com.bellador.whatsappstatus.interfaces.DialogCallback;
import com.bellador.whatsappstatus.models.Status;
import com.bellador.whatsappstatus.utils.UtilMethods;

import java.util.ArrayList;

public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.StatusViewHolder> {

    private Context mContext;
    /**
     * Held by reference, so the removals in onActionComplete also change the list the caller
     * passed in.
     */
    private ArrayList<Status> mStatusList;
    private String mType;

    public StatusAdapter(Context context, ArrayList<Status> statusList, String type) {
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
    public void onBindViewHolder(@NonNull final StatusViewHolder holder, int position) {
        Status status = mStatusList.get(position);
        // A status marked deleted is skipped, so a recycled holder keeps whatever thumbnail and
        // icons it showed before.
        if (!status.isDeleted())
            holder.bindStatus(status);
    }

    @Override
    public int getItemCount() {
        return mStatusList.size();
    }

    public class StatusViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DialogCallback {
        private ImageView mImgThumbanil, mImgIcSave;
        private RelativeLayout mLayoutIcSaveDelContainer, mLayoutIcPlayContainer;

        public StatusViewHolder(View itemView) {
            super(itemView);
            init(itemView);
        }

        public void bindStatus(Status status) {
            // A cached bitmap is used first; otherwise Glide loads the raw image bytes into the
            // view asynchronously.
            if (status.getBitmap() != null) {
                Log.e("generallog","status is not null");
                mImgThumbanil.setImageBitmap(status.getBitmap());
            }
            else
                Glide.with(mContext).load(status.getImgBytes()).into(mImgThumbanil);
            if (mType.equalsIgnoreCase("type_status")) {
                mImgIcSave.setImageResource(R.drawable.ic_file_download_black_24dp);
                mImgIcSave.setVisibility(View.VISIBLE);
                mLayoutIcSaveDelContainer.setVisibility(View.VISIBLE);
            } else {
                mImgIcSave.setImageResource(R.drawable.ic_delete_black_24dp);
                mLayoutIcSaveDelContainer.setVisibility(View.GONE);
                mImgIcSave.setVisibility(View.GONE);
            }
            // Image items always hide the play overlay, which the shared item_status layout also
            // carries for videos.
            mLayoutIcPlayContainer.setVisibility(View.GONE);
        }

        @Override
        public void onActionFailed() {

        }

        @Override
        public void onActionComplete() {
            // Kept before notifyItemRemoved, after which the holder has no adapter position.
            int position = getAdapterPosition();
            // The Status is looked up by index here and removed from the shared list as an object.
            // This must happen before mStatusList.remove(position) shifts the indexes.
            if (mType.equalsIgnoreCase("type_status"))
                WhatsAppStatus.getInstance().getStatusesList().remove(mStatusList.get(position));
            else
                WhatsAppStatus.getInstance().getSavedStatusesList().remove(mStatusList.get(position));
            mStatusList.remove(position);
            notifyItemRemoved(position);
            // Passes the new size as the count. For example, removing index 2 of 6 leaves 5 items
            // and rebinds holders from index 2 onward so they pick up their new positions.
            notifyItemRangeChanged(position, mStatusList.size());
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgStatusThumbanilItemStatus:
                    // getAdapterPosition gives the item's current index, which accounts for
                    // earlier removals.
                    StatusFragment.sInstance.onItemClicked(getAdapterPosition());
                    break;
                case R.id.imgIcSaveStatusItemStatus:
                    // Statuses are copied out as images. Other lists go to deletePicture, with
                    // this holder passed so that UtilMethods can answer through onActionComplete
                    // or onActionFailed.
                    if (mType.equalsIgnoreCase("type_status"))
                        new UtilMethods(mContext).savePicture(mStatusList.get(getAdapterPosition()).getPath(), "type_image");
                    else
                        new UtilMethods(mContext).deletePicture(mStatusList.get(getAdapterPosition()).getPath(), this);
                    break;
            }
        }

        private void init(View view) {
            mImgIcSave = view.findViewById(R.id.imgIcSaveStatusItemStatus);
            mImgThumbanil = view.findViewById(R.id.imgStatusThumbanilItemStatus);
            mLayoutIcSaveDelContainer = view.findViewById(R.id.layoutIcSaveDelContainer);
            mLayoutIcPlayContainer = view.findViewById(R.id.layoutIcPlayContainer);
            // Listeners are attached once per holder, because each holder is reused across items
            // and reads its position at tap time.
            setClickListeners();
        }

        private void setClickListeners() {
            mImgThumbanil.setOnClickListener(this);
            mImgIcSave.setOnClickListener(this);
        }
    }

    /**
     * Replaces the reference only; the RecyclerView shows the new list after the caller triggers a
     * notify call.
     */
    public void setList(ArrayList<Status> statusList) {
        this.mStatusList = statusList;
    }
}
