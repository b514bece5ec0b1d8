/*
 * Shows a service menu of four tiles, each opening a different activity through a
 * NoDoubleClickListener. The pull-to-refresh header loads nothing: pulling only starts a task that
 * waits two seconds and then closes the header. The view is inflated once and kept, and
 * onActivityCreated binds the tiles and the refresh listener to it.
 */
package com.brivibex.caiyuntong.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.activity.AccountantActivity;
import com.brivibex.caiyuntong.activity.CSFXActivity;
import com.brivibex.caiyuntong.activity.ReceiptActivity;
import com.brivibex.caiyuntong.activity.XFTJActivity;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class FragmentServe extends Fragment {
    /**
     * Kept across onCreateView calls, so the same inflated hierarchy is returned and listeners are
     * set on it again on each onActivityCreated.
     */
    private View view;

    /**
     * The four tiles looked up in initViews. Each one's only behaviour is the activity it starts.
     */
    private RelativeLayout mrlFYZC, mrlCWBB, mrlZGKJ, mrlWDSJ;

    // 下拉刷新控件
    private PullToRefreshScrollView mPullToRefreshScrollView;

    //============================ OnCreateView =========================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.frag_serve, container, false);
        }
        return view;
    }

    //============================ ActivityCreated =========================================
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
        onClick();
    }

    private void initViews() {
        mrlFYZC = view.findViewById(R.id.serve_rl_fyzc);
        mrlCWBB = view.findViewById(R.id.serve_rl_cwbb);
        mrlZGKJ = view.findViewById(R.id.serve_rl_zgkj);
        mrlWDSJ = view.findViewById(R.id.serve_rl_wdsj);

        mPullToRefreshScrollView = view.findViewById(R.id.serve_pull_refresh_scrollview);
        mPullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(
                "上次刷新时间: " + Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        mPullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉即可刷新");
        mPullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
        mPullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("释放即可刷新");
        // Only the top pull is enabled in this mode, so onPullUpToRefresh is not reached.
        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    private void onClick() {
        // 防止快速点击
        mrlFYZC.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Built from getActivity(), so this relies on the fragment being attached when the
                // tap arrives.
                Intent intent = new Intent(getActivity(), XFTJActivity.class);
                startActivity(intent);
            }
        });

        mrlCWBB.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), CSFXActivity.class);
                startActivity(intent);
            }
        });

        mrlZGKJ.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), AccountantActivity.class);
                startActivity(intent);
            }
        });

        mrlWDSJ.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), ReceiptActivity.class);
                startActivity(intent);
            }
        });

        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The label is reset to the pull time before the wait begins, so it shows when
                // this refresh started.
                mPullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        "上次刷新时间: " + Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));

                // 模拟刷新
                new GetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // 模拟加载更多
                new GetDataTask().execute();

            }

        });
    }

    //============================ 获取数据 =========================================

    /**
     * 异步刷新
     */
    private class GetDataTask extends AsyncTask<Void, Void, LinearLayout> {

        /**
         * Sleeps 2000 ms on a background thread and returns null. An interrupt only logs and ends
         * the wait early.
         */
        protected LinearLayout doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.e("msg",
                        "GetDataTask:" + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(LinearLayout result) {

            // Call onRefreshComplete when the list has been refreshed.
            mPullToRefreshScrollView.onRefreshComplete();

            super.onPostExecute(result);
        }
    }
}
