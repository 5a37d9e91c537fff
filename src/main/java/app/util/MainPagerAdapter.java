/*
 * Supplies a ViewPager's fragments from two instances built once in the constructor, so getItem
 * and both getters hand back the same objects the pager shows. With pageCount 1, every position
 * gets the MainFragment; otherwise position 0 is the FirstPageFragment and position 1 is the
 * MainFragment.
 */
package app.util;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.app.lsnmall.MainFragment;

public class MainPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    String TAG = "*>MainViewPagerAdapter";

    private int pageCount;
    private FirstPageFragment firstPageFragment;
    private MainFragment secondPageFragment;

    public MainPagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
        this.secondPageFragment = new MainFragment();
        this.firstPageFragment = new FirstPageFragment();
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles carry only the position number, e.g. "Page 1".
        return "Page " + position;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(TAG,"getItem:"+position);
        if(this.getCount()==1) {
            return this.secondPageFragment;
        } else {
            switch (position) {
                case 0:
                    return this.firstPageFragment;
                case 1:
                    return this.secondPageFragment;
            }
            // When pageCount is above 2, positions past 1 yield null.
            return null;
        }
    }

    public FirstPageFragment getFirstPageFragment() {
        return this.firstPageFragment;
    }

    public MainFragment getSecondPageFragment() {
        return this.secondPageFragment;
    }
}
