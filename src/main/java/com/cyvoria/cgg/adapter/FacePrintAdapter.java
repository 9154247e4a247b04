/*
 * Shows each FacePrint as its stored photo, loaded from the user's face files through the image
 * loader, with the time it was taken underneath. The rows take no clicks, and the list is used as
 * passed in.
 */
package com.cyvoria.cgg.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvoria.cgg.data.FacePrint;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.facerecognizer.FaceUtil;
import com.cyvoria.cgg.staff.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The user's ad-hoc faceprints (item_face_print rows: photo and when it was taken).
 */
public class FacePrintAdapter extends RecyclerView.Adapter<FacePrintAdapter.ViewHolder> {

    private final List<FacePrint> facePrints;
    private final UserInfo user;
    private final DisplayImageOptions options;
    private final ImageLoader imageLoader;
    /**
     * One formatter is shared by all rows, which works because binding happens on the main thread.
     * Each time renders as 16 characters in the "yyyy-MM-dd HH:mm" shape, in the default time
     * zone.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public FacePrintAdapter(List<FacePrint> facePrints, UserInfo user, DisplayImageOptions options, ImageLoader imageLoader) {
        this.facePrints = facePrints;
        this.user = user;
        this.options = options;
        this.imageLoader = imageLoader;
    }

    /**
     * Calls setAdapter only when this adapter is not already attached.
     */
    public void bindToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView.getAdapter() != this) {
            recyclerView.setAdapter(this);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_face_print, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FacePrint facePrint = facePrints.get(position);
        imageLoader.displayImage("file://" + FaceUtil.getFacePhoto(user, facePrint.getFaceId()).getAbsolutePath(),
                holder.ivFacePrint, options);
        // getFhDate is read as epoch milliseconds by the Date constructor.
        holder.tvDate.setText(dateFormat.format(new Date(facePrint.getFhDate())));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return facePrints == null ? 0 : facePrints.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivFacePrint;
        final TextView tvDate;

        ViewHolder(View itemView) {
            super(itemView);
            ivFacePrint = itemView.findViewById(R.id.iv_face_print);
            tvDate = itemView.findViewById(R.id.tv_date);
        }
    }
}
