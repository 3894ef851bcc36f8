/*
 * Shows an array of drawable resource ids as a list of images, one bg_item cell per entry, with
 * the adapter position equal to the array index.
 */
package com.cyletia.PhotoMotionAnimation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Thumbnails of the editor's backgrounds, one drawable an item.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.Holder> {
    private final Context context;
    /**
     * Resource ids kept by reference; the array's length is the item count, so an empty array
     * shows nothing.
     */
    private final int[] drawables;

    public RecyclerAdapter(Context context, int[] drawables) {
        this.context = context;
        this.drawables = drawables;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.bg_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The image is set on every bind, which replaces whatever a recycled holder showed before.
        holder.thumb.setImageResource(drawables[position]);
    }

    @Override
    public int getItemCount() {
        return drawables.length;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;

        Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.bg_thumb);
        }
    }
}
