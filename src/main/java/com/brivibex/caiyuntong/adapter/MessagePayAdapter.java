/*
 * Lists payable messages, each row with a check image, and keeps a running total of the chosen
 * rows' amounts in a TextView the caller supplies. A tap flips the PayBean's chose flag, adds its
 * parsed amount to mAllMoney or subtracts it, then writes the total through Util.doubleToString.
 * The total lives only in this adapter and starts at zero, so it does not include beans that were
 * already chosen when the list arrived.
 */
package com.brivibex.caiyuntong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.bean.PayBean;
import com.brivibex.caiyuntong.util.Util;

import java.util.List;

public class MessagePayAdapter extends BaseAdapter {
    private Context mContext;
    private List<PayBean> mlist = null;
    /**
     * This TextView belongs to the caller and is rewritten after every tap.
     */
    private TextView mtvAllMoney;
    /**
     * This is the sum of the amounts of the rows chosen by tapping. For example, choosing 12.50
     * and then 7.25 gives 19.75, and un-choosing 12.50 leaves 7.25.
     */
    private double mAllMoney = 0.00;
    public MessagePayAdapter(Context context, List<PayBean> list,TextView tvAllMoney){
        mContext = context;
        mlist = list;
        mtvAllMoney = tvAllMoney;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int i) {
        return mlist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder finalViewHolder;
        ViewHolder viewHolder = null;
        if(viewHolder == null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_message_pay,null);
            viewHolder.rlAllMoney = (RelativeLayout) view.findViewById(R.id.item_pay_rl_all);
            viewHolder.imgChose = (ImageView) view.findViewById(R.id.item_img_ischose);
            viewHolder.tvMsgTime = (TextView) view.findViewById(R.id.item_pay_tv_msg_time);
            viewHolder.tvPayMoney = (TextView) view.findViewById(R.id.item_pay_tv_money);
            viewHolder.tvOrderNumber = (TextView) view.findViewById(R.id.item_pay_tv_order_number);
            viewHolder.tvServeProject = (TextView) view.findViewById(R.id.item_pay_tv_serve_project);
            viewHolder.tvServeDate = (TextView) view.findViewById(R.id.item_pay_tv_serve_date);
            viewHolder.tvOrderContent = (TextView) view.findViewById(R.id.item_pay_tv_order_content);

            finalViewHolder = viewHolder;
            viewHolder.rlAllMoney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getPayMoney must hold a numeric string, or Double.parseDouble throws. The
                    // amount is parsed before the flag is tested, so the same value is added on
                    // one tap and subtracted on the next.
                    double money = Double.parseDouble(mlist.get(position).getPayMoney());
                    if(mlist.get(position).isChose()){
                        mlist.get(position).setChose(false);
                        finalViewHolder.imgChose.setBackgroundResource(R.mipmap.ywhz_chose_off);
                        mAllMoney = mAllMoney - money;
                    }else {
                        mlist.get(position).setChose(true);
                        finalViewHolder.imgChose.setBackgroundResource(R.mipmap.ywhz_chose_on);
                        mAllMoney = mAllMoney + money;
                    }
                    // Only the sum is shown. The rows themselves are not redrawn here, because the
                    // tap already changed this row's image.
                    mtvAllMoney.setText(Util.doubleToString(mAllMoney));
                }
            });

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }


        if(viewHolder != null){
            PayBean payBean = mlist.get(position);
            // The image follows the bean's flag on every bind.
            if(payBean.isChose()){
                viewHolder.imgChose.setBackgroundResource(R.mipmap.ywhz_chose_on);
            }else {
                viewHolder.imgChose.setBackgroundResource(R.mipmap.sign_chose_off);
            }
            viewHolder.tvMsgTime.setText(payBean.getMsgTime());
            viewHolder.tvPayMoney.setText(payBean.getPayMoney());
            viewHolder.tvOrderNumber.setText(payBean.getOrderNumber());
            viewHolder.tvServeProject.setText(payBean.getServeProject());
            viewHolder.tvServeDate.setText(payBean.getServeDate());
            viewHolder.tvOrderContent.setText(payBean.getOrderContent());
        }
        return view;
    }

    public class ViewHolder{
        public RelativeLayout rlAllMoney;
        public ImageView imgChose;
        public TextView tvMsgTime;
        public TextView tvPayMoney;
        public TextView tvOrderNumber;
        public TextView tvServeProject;
        public TextView tvServeDate;
        public TextView tvOrderContent;
    }
}
