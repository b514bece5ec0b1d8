/*
 * Builds and immediately shows a centered, full-width popup that lists accounts to choose from.
 * The caller passes in the account list and the item click listener. The inner adapter only
 * renders each company name and sub-account and never sets a check mark itself. Because the
 * constructor calls showAtLocation, the parent view must already be attached to a window when the
 * popup is created.
 */
package com.brivibex.caiyuntong.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.bean.SubCompanyBean;

import java.util.List;

/**
 * 多公司账号选择弹窗（登录返回 code 3 时），创建后即显示
 */
public class ChoseSubAccountPop extends PopupWindow {
    private Activity mContext;
    /**
     * Held by reference, so each getView renders the caller's list as it is at that moment.
     */
    private List<SubCompanyBean> mList;

    public ChoseSubAccountPop(Activity context, LinearLayout parent, AdapterView.OnItemClickListener itemOnClick, List<SubCompanyBean> list) {
        super(context);
        mContext = context;
        mList = list;
        // Inflated with no parent, so the layout root's own size parameters are not applied. The
        // popup size is set below instead.
        View view = LayoutInflater.from(context).inflate(R.layout.popwindow_chose_sub_account, null);
        ListView listView = (ListView) view.findViewById(R.id.pop_sub_listview);
        listView.setAdapter(new SubAdapter());
        // 点击某个公司由调用者登录该账号
        listView.setOnItemClickListener(itemOnClick);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the list receives touches and the back key can dismiss the popup.
        setFocusable(true);
        // A background, even a transparent one, is what lets outside touches close the popup on
        // older platform versions.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    private class SubAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are looked up once per new row and kept in the holder tag for reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_chose_sub_account, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.item_sub_tv_name);
                holder.tvAccount = (TextView) convertView.findViewById(R.id.item_sub_tv_account);
                holder.imgCheck = (ImageView) convertView.findViewById(R.id.item_sub_img_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SubCompanyBean bean = mList.get(position);
            holder.tvName.setText(bean.getCompanyName());
            holder.tvAccount.setText("账号：" + bean.getDlzzh());
            // 选中标记由点击事件设置，复用的行先清掉
            holder.imgCheck.setBackgroundResource(0);
            return convertView;
        }
    }

    /**
     * Caches the three row views, so recycled rows skip findViewById.
     */
    class ViewHolder {
        public TextView tvName, tvAccount;
        public ImageView imgCheck;
    }
}
