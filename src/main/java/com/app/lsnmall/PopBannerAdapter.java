/*
 * Binds a list of banner items to pages: onCreateViewHolder inflates one page layout per holder,
 * and onBindViewHolder loads that position's image into it and routes a tap to the listener. The
 * constructor keeps the list reference as given, so later changes to it reach the pager only after
 * a notify call.
 */
package com.app.lsnmall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DrawableResources;
import app.util.PopBannerItem;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Pages of the rolling banner popup (a ViewPager2 adapter). Each page fills the pager with its
 * item's image, loaded by Glide (which also plays GIFs), and hands a tap to the listener.
 */
public class PopBannerAdapter extends RecyclerView.Adapter<PopBannerAdapter.PageHolder> {

    public interface PopBannerListener {
        void onBannerClick(PopBannerItem item);
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        PageHolder(View view) {
            super(view);
            image = view.findViewById(R.id.bannerPageImage);
        }
    }

    private final Context context;
    private final List<PopBannerItem> items;
    private final PopBannerListener listener;

    /**
     * No argument is checked for null; a null listener throws only when a page is tapped, and a
     * null list throws at the first getItemCount.
     */
    public PopBannerAdapter(Context context, List<PopBannerItem> items, PopBannerListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PageHolder(LayoutInflater.from(context).inflate(R.layout.pop_banner_page, parent, false));
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        // item is final so the click listener keeps this position's item; when the holder is
        // recycled, its next bind replaces the listener.
        final PopBannerItem item = items.get(position);
        Glide.with(context).load(item.getImageUrl()).placeholder(DrawableResources.bannerPlaceholder).into(holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBannerClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
