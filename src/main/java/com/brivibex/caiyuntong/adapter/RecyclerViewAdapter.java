/*
 * Shows orders in a RecyclerView. When selectType is 1, it lets the user pick one order to pay and
 * mirrors that order's amount in a TextView the caller supplies. The pick is held in three places:
 * each bean's choosed flag, mChoseIndex and mToPayMoney. The click handler, onBindViewHolder and
 * updataList keep them in step. Callers read the pick through getToPayMoney, getOrderName and
 * getOrderNumber and pass new data in through updataList, and a tap elsewhere on a row opens
 * OrderDetailsActivity with that bean.
 */
package com.brivibex.caiyuntong.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.activity.OrderDetailsActivity;
import com.brivibex.caiyuntong.bean.OrderDatabean;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.util.Util;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<OrderDatabean> mList ;
    private TextView mtvMoney;
    /**
     * -1 means nothing is chosen. Any other value is a position in mList.
     */
    private int mChoseIndex = -1;
    /**
     * The value 1 shows the check area, and any other value hides it, so then no pick can be made.
     */
    private int mSelectType = 0;
    /**
     * Holds the chosen order's amount, or 0.00 when nothing is chosen.
     */
    private double mToPayMoney = 0.00;

    public RecyclerViewAdapter(Context mContext, List<OrderDatabean> list, TextView textView,int selectType) {
        this.mList = list;
        this.mContext = mContext;
        mtvMoney = textView;
        mSelectType = selectType;
    }

    /**
     * The new list is taken by reference. The chosen order keeps its choice only if the new list
     * holds it; mChoseIndex then follows it to its new position. A list that a tab switch has
     * emptied in place no longer holds the chosen order.
     */
    public void updataList(List<OrderDatabean> list){
        // held is true only while mChoseIndex is in range of the old list. indexOf matches through
        // OrderDatabean.equals. For example, with order B chosen at 2 and a new list [C, B], the
        // index becomes 1 and the amount is kept. If B is missing, B's flag is cleared and the
        // total resets to 0.00.
        boolean held = mChoseIndex != -1 && mChoseIndex < mList.size();
        int index = held ? list.indexOf(mList.get(mChoseIndex)) : -1;
        // When held is false the old bean cannot be reached, so its flag is left alone and only
        // the money is reset.
        if (mChoseIndex != -1 && index == -1) {
            if (held) {
                mList.get(mChoseIndex).setChoosed(false);
            }
            mToPayMoney = 0.00;
            mtvMoney.setText("0.00");
        }
        mChoseIndex = index;
        mList = list;
        // The full rebind redraws every check from the flags. onBindViewHolder moves mChoseIndex
        // to any bean still flagged.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycle_order, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Viewholder viewholder = (Viewholder) holder;
        final OrderDatabean bean = mList.get(position);
        viewholder.ordernumber.setText(bean.getOrderNumber());
        viewholder.time.setText(bean.getTime());
        viewholder.type.setText(bean.getType());
        // The double amount is formatted by doubleToString, then passed through parseNumber for
        // display.
        viewholder.money.setText(Util.parseNumber(Util.doubleToString(bean.getMoney())));
        if(mSelectType == 1){
            viewholder.rlImgCheck.setVisibility(View.VISIBLE);
        }else {
            viewholder.rlImgCheck.setVisibility(View.GONE);
        }
        boolean isPay = bean.isPayStates();
        if(isPay){
            viewholder.states.setText("已支付");
        }else {
            viewholder.states.setText("未支付");
        }
        // Binding a flagged bean records its position, so mChoseIndex follows the chosen bean as
        // rows are redrawn.
        Boolean choosed = bean.isChoosed();
        if(choosed){
            mChoseIndex = position;
            viewholder.mimgCheck.setBackgroundResource(R.mipmap.ywhz_chose_on);
        }else {
            viewholder.mimgCheck.setBackgroundResource(R.mipmap.ywhz_chose_off);
        }

        viewholder.rlImgCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This branch moves the pick from one row to another: it clears the old bean, sets
                // the tapped bean and replaces the total rather than adding to it. For example,
                // with row 1 chosen at 30.00, a tap on row 3 at 45.00 shows 45.00 and sets
                // mChoseIndex to 3. notifyDataSetChanged redraws the old row's check as off.
                if(mChoseIndex != position && mChoseIndex != -1){//切换选中项
                    OrderDatabean oldChoseBean = mList.get(mChoseIndex);
                    oldChoseBean.setChoosed(false);
                    bean.setChoosed(bean.isChoosed() ? false : true);
                    mtvMoney.setText(Util.parseNumber(Util.doubleToString(bean.getMoney())));
                    mToPayMoney = bean.getMoney();
                    mChoseIndex = position;
                    notifyDataSetChanged();
                }else {
                    // This branch runs when nothing is chosen or when the chosen row itself is
                    // tapped. It toggles that row and updates only that row's image.
                    bean.setChoosed(bean.isChoosed() ? false : true);
                    if(bean.isChoosed()){
                        mToPayMoney = bean.getMoney();
                        mChoseIndex = position;
                        mtvMoney.setText(Util.parseNumber(Util.doubleToString(bean.getMoney())));
                        viewholder.mimgCheck.setBackgroundResource(R.mipmap.ywhz_chose_on);
                    }else {
                        mToPayMoney = 0.00;
                        mChoseIndex = -1;
                        mtvMoney.setText("0.00");
                        viewholder.mimgCheck.setBackgroundResource(R.mipmap.ywhz_chose_off);
                    }
                }
            }
        });

        // The whole-row tap opens the details screen. putExtra accepts the bean, so OrderDatabean
        // is Serializable or Parcelable.
        viewholder.relativeLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                Intent intent = new Intent(mContext, OrderDetailsActivity.class);
                intent.putExtra("bean",bean);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {

        return mList.size();
    }

    /**
     * Returns the amount set by the last pick, or 0.00 when nothing is chosen.
     */
    public double getToPayMoney(){
        return mToPayMoney;
    }
    /**
     * Returns an empty string when nothing is chosen. Otherwise it returns the chosen bean's
     * getType value.
     */
    public String getOrderName(){
        return mChoseIndex != -1 ? mList.get(mChoseIndex).getType() : "";
    }
    /**
     * Follows the same rule, with the chosen bean's order number.
     */
    public String getOrderNumber(){
        return mChoseIndex != -1 ? mList.get(mChoseIndex).getOrderNumber() : "";
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        private final ImageView mimgCheck;
        private TextView ordernumber;
        private TextView time;
        private TextView type;
        private TextView money;
        private TextView states;
        private RelativeLayout relativeLayout;
        private RelativeLayout rlImgCheck;

        /**
         * Each holder looks its views up once and reuses them on every bind.
         */
        public Viewholder(View itemView) {
            super(itemView);
            relativeLayout = itemView.findViewById(R.id.rll_dingdan);
            rlImgCheck = itemView.findViewById(R.id.item_order_rl_check);
            mimgCheck = itemView.findViewById(R.id.item_img_check);
            ordernumber = itemView.findViewById(R.id.tv_ordernumber);
            time = itemView.findViewById(R.id.tv_time);
            type = itemView.findViewById(R.id.tv_type);
            money = itemView.findViewById(R.id.tv_money);
            states = itemView.findViewById(R.id.tv_states);
        }
    }
}
