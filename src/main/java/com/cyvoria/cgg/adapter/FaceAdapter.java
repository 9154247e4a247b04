/*
 * Renders one row per Face. A registered face loads its stored photo file for the user through
 * Universal Image Loader, and a face flagged bad also gets a tip and a warning mark. An
 * unregistered face shows the default avatar and a register prompt. setNewData swaps the whole
 * list and redraws every row. bindToRecyclerView attaches the adapter only when it is not already
 * attached.
 */
package com.cyvoria.cgg.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvoria.cgg.data.Face;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.facerecognizer.FaceUtil;
import com.cyvoria.cgg.staff.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The five face slots (item_face rows: stored photo, slot name, what the slot needs).
 */
public class FaceAdapter extends RecyclerView.Adapter<FaceAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(FaceAdapter adapter, View view, int position);
    }

    /**
     * Not final, because setNewData replaces the reference.
     */
    private List<Face> faces;
    private final Activity activity;
    /**
     * Passed to FaceUtil.getFacePhoto together with each face id to locate the photo file.
     */
    private final UserInfo user;
    private final DisplayImageOptions options;
    private final ImageLoader imageLoader;
    private OnItemClickListener onItemClickListener;

    public FaceAdapter(List<Face> faces, Activity activity, UserInfo user, DisplayImageOptions options, ImageLoader imageLoader) {
        this.faces = faces;
        this.activity = activity;
        this.user = user;
        this.options = options;
        this.imageLoader = imageLoader;
    }

    /**
     * The identity check skips setAdapter when this adapter is already attached, so the
     * RecyclerView is not reset for nothing.
     */
    public void bindToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView.getAdapter() != this) {
            recyclerView.setAdapter(this);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setNewData(List<Face> faces) {
        this.faces = faces;
        // The whole list is replaced with no per-item diff, so every row is rebound.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_face, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Face face = faces.get(position);
        holder.tvName.setText(face.getName());
        if (face.isHasRegister()) {
            imageLoader.displayImage("file://" + FaceUtil.getFacePhoto(user, face.getFaceId()).getAbsolutePath(),
                    holder.ivFace, options);
            // Both branches set the tip and the mark because a recycled holder keeps the previous
            // row's values. For example, a holder that showed a bad face, when rebound to a good
            // registered one, gets an empty tip and a hidden mark.
            holder.tvTip.setText(face.isBadFace() ? activity.getString(R.string.re_registration_recommended) : "");
            holder.ivMark.setVisibility(face.isBadFace() ? View.VISIBLE : View.GONE);
        } else {
            holder.ivFace.setImageResource(R.drawable.avatar);
            holder.tvTip.setText(R.string.register_now);
            holder.ivMark.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(this, v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return faces == null ? 0 : faces.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivFace;
        final TextView tvName;
        final TextView tvTip;
        final ImageView ivMark;

        ViewHolder(View itemView) {
            super(itemView);
            ivFace = itemView.findViewById(R.id.iv_face);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTip = itemView.findViewById(R.id.tv_tip);
            ivMark = itemView.findViewById(R.id.iv_mark);
        }
    }
}
