/*
 * Supplies ViewPager pages for a banner carousel, one per entry in links. Each page inflates
 * bannerItemLayout and loads the matching entry of imageUrls with Glide. Tapping a page moves
 * MainActivity's pager to item 1 and loads that banner's link in the main page's web view.
 */
package app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.app.lsnmall.MainActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class LandingBannerAdapter extends PagerAdapter {
    
    private Context context;
    private ArrayList imageUrls;
    private ArrayList links;
    private LayoutInflater inflater;
    private int bannerWidth;
    private int bannerHeight;
    private String logTag = "*>LandingBannerAdapter";
    
    /**
     * size must be WIDTHxHEIGHT; for example, 720x300 gives bannerWidth 720 and bannerHeight 300.
     * Without an x, indexOf returns -1 and substring throws, and non-numeric parts make parseInt
     * throw.
     */
    public LandingBannerAdapter(Context context, ArrayList imageUrls, ArrayList links, String size) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.links = links;
        int pos = size.indexOf("x");
        this.bannerWidth = Integer.parseInt(size.substring(0, pos));
        this.bannerHeight = Integer.parseInt(size.substring(pos+1));
        
    }
    
    @Override
    public int getCount() {
        // The count comes from links, so imageUrls needs at least as many entries or
        // instantiateItem throws on the missing index.
        return this.links.size();
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = null;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = inflater.inflate(LayoutResources.bannerItemLayout, container, false);
        
        ImageView imageView = v.findViewById(ViewResources.bannerImage);
        // Glide is asked for a 235 by 235 image, with both sides passed through FunLib.dpToPx, and
        // shows a placeholder drawable until it loads.
        Glide.with(context).load((String) imageUrls.get(position)).override(FunLib.dpToPx(context, 235.0F), FunLib.dpToPx(context, 235.0F)).placeholder(DrawableResources.landingBannerPlaceholder).into(imageView);
        
        final String link = (String) links.get(position);
        
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
		    public void onClick(View v) {
                ((MainActivity) MainActivity.appContext).viewPager.setCurrentItem(1, true);
                ((MainActivity) MainActivity.appContext).mainPage.webView.loadUrl(link);
            }
        });
        
        
        container.addView(v);
        return v;
    }
    
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager treat every page as changed, so notifyDataSetChanged
        // destroys and re-instantiates all pages.
        return POSITION_NONE;
    }
}
