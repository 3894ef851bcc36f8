/*
 * Shows a mixed list in a RecyclerView, and each item's class picks its row type. A
 * UnifiedNativeAd becomes an ad row, which NativeAdsUtils fills. Every other item is treated as a
 * video path String and bound by OfflineAdapter.VideoHolder. The adapter keeps the caller's list
 * reference, so the caller's changes appear after a notify call.
 */
package com.cyletia.PhotoMotionAnimation.unified;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyletia.PhotoMotionAnimation.OfflineAdapter;
import com.cyletia.PhotoMotionAnimation.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;

/** The saved videos (paths, view type 0) with native ads between them (view type 1). */
public class UnifiedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIDEO_VIEW_TYPE = 0;
    private static final int AD_VIEW_TYPE = 1;

    private final Context context;
    private final List<Object> items;

    public UnifiedRecyclerViewAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not an ad counts as a video, so onBindViewHolder casts it to String;
        // any other type there would throw ClassCastException.
        return items.get(position) instanceof UnifiedNativeAd ? AD_VIEW_TYPE : VIDEO_VIEW_TYPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == AD_VIEW_TYPE) {
            return new AdHolder(inflater.inflate(R.layout.ad_item, parent, false));
        }
        return new OfflineAdapter.VideoHolder(inflater.inflate(R.layout.gallery_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AdHolder) {
            AdHolder adHolder = (AdHolder) holder;
            // Each bind inflates the ad layout into the frame again, so a recycled row shows the
            // ad for its new position.
            NativeAdsUtils.getInstance().showUnifiedNativeAd(context, adHolder.frame, adHolder.loading,
                    (UnifiedNativeAd) items.get(position));
        } else {
            ((OfflineAdapter.VideoHolder) holder).bind((String) items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the frame the ad goes into and the loading text that showUnifiedNativeAd hides.
     */
    static class AdHolder extends RecyclerView.ViewHolder {
        final FrameLayout frame;
        final TextView loading;

        AdHolder(View itemView) {
            super(itemView);
            frame = itemView.findViewById(R.id.ad_frame);
            loading = itemView.findViewById(R.id.ad_loading);
        }
    }
}
