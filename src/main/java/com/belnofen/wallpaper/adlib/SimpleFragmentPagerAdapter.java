/*
 * Supplies one PageFragment per category of an ADList to a ViewPager. The page count and the
 * titles both come from mADListName, so position i is the category named at index i. getItem
 * passes that position together with the whole list to PageFragment.newInstance.
 */
package com.belnofen.wallpaper.adlib;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belnofen.wallpaper.utils.LogUtil;

public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {
    private Context context;

    private ADList mADList;

    public SimpleFragmentPagerAdapter(FragmentManager fm, Context context, ADList adList) {
        super(fm);
        this.context = context;
        this.mADList = adList;
    }

    /**
     * FragmentPagerAdapter calls this only for a position whose fragment is not yet held by the
     * FragmentManager.
     */
    @Override
    public Fragment getItem(int position) {
        LogUtil.d("lzz", "pos = " + position);
        Fragment fragment = null;
        // Every position gets a PageFragment of its category, from the fourth on too.
        switch (position){
            case 0:
                fragment = PageFragment.newInstance(position, mADList);
                break;
            case 1:
                fragment = PageFragment.newInstance(position, mADList);
                break;
            case 2:
            default:
                fragment = PageFragment.newInstance(position, mADList);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // mADList must not be null; a list with no categories gives zero pages.
        return mADList.mADListName.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mADList.mADListName.get(position);
    }
}
