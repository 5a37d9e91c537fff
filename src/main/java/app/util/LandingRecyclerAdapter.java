/*
 * Feeds a RecyclerView of product entries, each a HashMap read by the keys thum, title, price and
 * link. Callers fill items through addItem and empty it with clearItems; neither notifies the
 * RecyclerView, so the caller must signal changes. Binding loads the thumbnail with Glide and sets
 * the title and price text. It also makes the item container switch MainActivity's pager to item 1
 * and open the link in its web view.
 */
package app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.lsnmall.MainActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;

public class LandingRecyclerAdapter extends RecyclerView.Adapter {
    
    private Context context;
    /**
     * This is public and reassigned by clearItems, so a reference held elsewhere goes stale after
     * a clear.
     */
    public ArrayList items = new ArrayList();
    private int selectedPosition = -1;
    private String logTag = "*>LandingRecylerViewAdapter";
    
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout container;
        public TextView titleView;
        public TextView priceView;
        public ImageView thumbView;
        
        public ItemViewHolder(View view) {
            super(view);
            container = view.findViewById(ViewResources.itemContainer2);
            priceView = view.findViewById(ViewResources.itemPriceView);
            titleView = view.findViewById(ViewResources.itemTitleView);
            thumbView = view.findViewById(ViewResources.itemThumbView);
        }
        
        @Override
        public void onClick(View v) {
            // No action on click.
        }
    }
    
    public LandingRecyclerAdapter(Context context) {
        this.context = context;
    }
    
    @Override
    public int getItemCount() {
        return this.items.size();
    }
    
    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each position its own view type, so holders are never
        // reused across positions. onCreateViewHolder ignores the type and always inflates
        // itemLayout.
        return position;
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        bindItem((ItemViewHolder) holder, position);
    }
    
    /**
     * Always appends to the end, whatever position is passed, and returns that argument unchanged.
     */
    public int addItem(HashMap item, int position) {
        this.items.add(item);
        return position;
    }
    
    public void clearItems() {
        this.items = new ArrayList();
        this.selectedPosition = -1;
    }
    
    public void bindItem(ItemViewHolder holder, int position) {

        // The application context keeps the Glide request from being tied to an activity's
        // lifecycle. Thumbnails are requested at 400 by 500 pixels.
        RequestBuilder glideRequestBuilder = Glide.with(context.getApplicationContext()).load((String) ((HashMap) this.items.get(position)).get("thum")).override(400, 500);
        glideRequestBuilder.into(((ItemViewHolder)holder).thumbView);
        ((ItemViewHolder)holder).titleView.setText((CharSequence) ((HashMap) this.items.get(position)).get("title"));
        ((ItemViewHolder)holder).priceView.setText((CharSequence) ((HashMap) this.items.get(position)).get("price"));
        // Captured as final so the click listener below opens the link bound at this time.
        final String link = (String) ((HashMap) this.items.get(position)).get("link");
        ((ItemViewHolder)holder).container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) MainActivity.appContext).viewPager.setCurrentItem(1, true);
                ((MainActivity) MainActivity.appContext).mainPage.webView.loadUrl(link);
            }
        });
        
    }
    
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(LayoutResources.itemLayout, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        return viewHolder;
    }
}
