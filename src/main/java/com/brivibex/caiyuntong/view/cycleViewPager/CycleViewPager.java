/*
 * Shows a list of image views as swipeable pages, with one indicator dot per item, optional
 * wrap-around and optional timed page turns. setData stores the views, items and click listener.
 * showData builds the dots and the adapter, and it runs from setData or from onCreateView,
 * whichever comes second, so both the data and the inflated view exist. In loop mode the adapter
 * has two extra end pages, and realIndex maps any page to its item; that index drives both the
 * dots and the click callback. A handler message that re-sends itself turns the pages while wheel
 * mode is on, and startWheel restarts its timer after each setting change and each manual swipe.
 */
package com.brivibex.caiyuntong.view.cycleViewPager;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivibex.caiyuntong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图。循环时 setData 的视图列表首尾各多一张（最后一张在前、第一张在后），
 * 滑到这两张时无动画地跳到对应的真实页；自动轮播由 CycleViewPagerHandler 定时翻页。
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * The only message code the handler acts on; startWheel and onDestroyView remove pending
     * messages by this code.
     */
    private static final int WHEEL = 100; // 翻页消息

    private ViewPager mViewPager;
    private LinearLayout mIndicatorLayout;
    private CycleViewPagerHandler mHandler;
    private List<ImageView> mViews = new ArrayList<ImageView>();
    /**
     * Must be set before showData runs, because isLoop and the page count read its size.
     */
    private List<ADInfo> mInfos;
    private ImageCycleViewListener mListener;
    private boolean isCycle = false;
    private boolean isWheel = false;
    /**
     * True from the start of a drag until the pager goes idle; the handler skips its page turn
     * meanwhile but still reschedules itself.
     */
    private boolean isScrolling = false;
    private int mTime = 5000; // 轮播间隔，毫秒

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_cycle_viewpager, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.cycle_view_pager);
        mIndicatorLayout = (LinearLayout) view.findViewById(R.id.cycle_indicator);
        mViewPager.addOnPageChangeListener(this);
        // Each WHEEL message turns one page and queues the next one mTime later, so one message
        // stays pending while wheel mode is on.
        mHandler = new CycleViewPagerHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == WHEEL && isWheel) {
                    if (!isScrolling && mViewPager.getAdapter() != null && mViewPager.getAdapter().getCount() > 1) {
                        // The modulo wraps the last page back to 0. In loop mode with 3 items (5
                        // pages), a turn from page 3 lands on page 4, the copy of the first item,
                        // which the idle handler then swaps for page 1.
                        mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mViewPager.getAdapter().getCount(), true);
                    }
                    sendEmptyMessageDelayed(WHEEL, mTime);
                }
            }
        };
        // setData may have run before the view existed; its data is shown here instead.
        if (mInfos != null) {
            showData();
        }
        startWheel();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending turn so the handler stops moving the destroyed pager.
        mHandler.removeMessages(WHEEL);
    }

    public void setCycle(boolean cycle) {
        isCycle = cycle;
    }

    public boolean isCycle() {
        return isCycle;
    }

    /** 设置是否自动轮播 */
    public void setWheel(boolean wheel) {
        isWheel = wheel;
        startWheel();
    }

    /** 设置轮播间隔（毫秒） */
    public void setTime(int time) {
        mTime = time;
        startWheel();
    }

    /** 指示圆点居中 */
    public void setIndicatorCenter() {
        if (mIndicatorLayout != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mIndicatorLayout.getLayoutParams();
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            mIndicatorLayout.setLayoutParams(params);
        }
    }

    /** 在 setCycle 之后调用 */
    public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
        mViews = views;
        mInfos = list;
        mListener = listener;
        if (mViewPager != null) {
            showData();
        }
    }

    /** 首尾是否各有一张用于循环的图 */
    private boolean isLoop() {
        // With a single item there is nothing to wrap, so no extra pages are added.
        return isCycle && mInfos.size() > 1;
    }

    private void showData() {
        // For example, 3 items give 5 pages in loop mode and 3 pages otherwise.
        final int count = isLoop() ? mInfos.size() + 2 : mInfos.size();
        mIndicatorLayout.removeAllViews();
        // 4 dp in pixels; at density 2 each dot gets 8 px on both sides.
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        // The size check in the loop condition leaves the indicator empty for zero or one item.
        for (int i = 0; mInfos.size() > 1 && i < mInfos.size(); i++) {
            ImageView dot = new ImageView(getActivity());
            dot.setImageResource(R.drawable.selector_dot);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            mIndicatorLayout.addView(dot, params);
        }
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Views are taken by page position, so in loop mode the list must hold one view
                // per page, including the two end copies.
                final ImageView view = mViews.get(position);
                // The click reports this item and its index, not the page position.
                final int index = realIndex(position);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onImageClick(mInfos.get(index), index, view);
                        }
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Loop mode starts on page 1, the first real item, so the user can swipe in both
        // directions.
        mViewPager.setCurrentItem(isLoop() ? 1 : 0, false);
        showIndicator(0);
    }

    /** 页位置对应的 ADInfo 下标 */
    private int realIndex(int position) {
        if (!isLoop()) {
            return position;
        }
        // With 3 items, page 0 gives 2 (the copy of the last item), pages 1 to 3 give 0 to 2, and
        // page 4 gives 0.
        return (position - 1 + mInfos.size()) % mInfos.size();
    }

    private void showIndicator(int index) {
        // 当前页的圆点 disabled（见 selector_dot）
        for (int i = 0; i < mIndicatorLayout.getChildCount(); i++) {
            // With index 1 and three dots, dot 1 is disabled and dots 0 and 2 stay enabled.
            mIndicatorLayout.getChildAt(i).setEnabled(i != index);
        }
    }

    private void startWheel() {
        // 视图还没建好时由 onCreateView 启动
        if (mHandler != null) {
            // Removing first keeps a single message pending even when setWheel, setTime and
            // onCreateView each call this.
            mHandler.removeMessages(WHEEL);
            if (isWheel) {
                mHandler.sendEmptyMessageDelayed(WHEEL, mTime);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        showIndicator(realIndex(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            isScrolling = true;
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            isScrolling = false;
            // 停在首尾的循环图上时跳到对应的真实页
            int count = mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
            // With 5 pages, page 0 jumps to 3 and page 4 jumps to 1, without animation so the swap
            // is not seen.
            if (isLoop() && mViewPager.getCurrentItem() == 0) {
                mViewPager.setCurrentItem(count - 2, false);
            } else if (isLoop() && mViewPager.getCurrentItem() == count - 1) {
                mViewPager.setCurrentItem(1, false);
            }
            // 手动滑过之后重新计时
            startWheel();
        }
    }

    public interface ImageCycleViewListener {
        void onImageClick(ADInfo info, int position, View imageView);
    }
}
