/*
 * PagerAdapter over a fixed list of prebuilt views, one per page. Each view is its own page key,
 * so identity comparison finds the page, and pages are added to or removed from the container as
 * the pager asks.
 */
package com.brivibex.caiyuntong.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页适配器，每页一个 View
 */
public class ViewPagerAdapter extends PagerAdapter {
    private List<View> views;

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is added at index 0 and returned as the page key, which is what
        // isViewFromObject compares against.
        container.addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is looked up again by position instead of using the passed object; both are the
        // same view while the list is unchanged.
        container.removeView(views.get(position));
    }
}
