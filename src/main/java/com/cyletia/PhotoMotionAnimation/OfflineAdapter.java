/*
 * Binds each path in the caller's list to a grid cell. The cell's name is the file name, and its
 * picture is a frame read from the file by MediaMetadataRetriever, or a placeholder drawable when
 * no frame comes back. The adapter keeps a reference to the caller's list, not a copy, so item
 * count and positions follow that list. The frame is decoded inside bind, on whatever thread binds
 * the cell.
 */
package com.cyletia.PhotoMotionAnimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

/** The saved videos of the gallery grid: a frame of each video (a placeholder if none) and its name. */
public class OfflineAdapter extends RecyclerView.Adapter<OfflineAdapter.VideoHolder> {

    private final Context context;
    /**
     * File paths read by position in onBindViewHolder; the list's size is the item count, so an
     * empty list shows an empty grid.
     */
    private final ArrayList<String> paths;

    public OfflineAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.gallery_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        holder.bind(paths.get(position));
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public static class VideoHolder extends RecyclerView.ViewHolder {
        private final ImageView thumb;
        private final TextView name;

        public VideoHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.gallery_thumb);
            name = itemView.findViewById(R.id.gallery_name);
        }

        public void bind(String path) {
            // The name comes from the path alone, so it shows even when the file cannot be read as
            // a video.
            name.setText(new File(path).getName());
            Bitmap frame = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                // With no time argument the retriever picks a frame itself and may return null;
                // null falls through to the placeholder below.
                frame = retriever.getFrameAtTime();
            } catch (RuntimeException e) {
                // not a readable video: the placeholder stands in
            } finally {
                try {
                    // Runs whether or not the read failed, so the retriever's native resources are
                    // always freed; an error here is swallowed so it cannot discard a frame
                    // already read.
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            // Each bind sets one of the two images, so a recycled cell never keeps the previous
            // video's frame.
            if (frame != null) {
                thumb.setImageBitmap(frame);
            } else {
                thumb.setImageResource(R.drawable.gallery_placeholder);
            }
        }
    }
}
