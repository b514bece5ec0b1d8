/*
 * Shows a list of business types, each row a name with a check image, and lets the user toggle any
 * row's choice by tapping it. The choice is stored in the chose flag of the BusinessTypeBean
 * objects in the caller's list, so a caller reads the picked types through getCurrentList after
 * the user taps. Several rows can be chosen at once, because a tap never clears the other rows.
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
import com.brivibex.caiyuntong.bean.BusinessTypeBean;

import java.util.List;

public class BusinessTypeAdapter extends BaseAdapter {
    private Context mContext;
    private List<BusinessTypeBean> mList = null;
    /**
     * The raw list is kept by reference, and its elements must be BusinessTypeBean because getView
     * reads them as that type.
     */
    public BusinessTypeAdapter(Context context, List list){
        this.mContext = context;
        this.mList = list;
    }

    /**
     * Returns the adapter's own list rather than a copy, so its beans carry every toggle made so
     * far.
     */
    public List<BusinessTypeBean> getCurrentList(){
        return mList;
    }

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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder finalViewHolder;
        ViewHolder viewHolder = null;
        if(viewHolder == null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_ywhz_type,null);
            viewHolder.rlAllRelative = (RelativeLayout) view.findViewById(R.id.ywhz_type_rl_all);
            viewHolder.tvType = (TextView) view.findViewById(R.id.item_ywhz_tv_name);
            viewHolder.imgChose = (ImageView) view.findViewById(R.id.item_ywhz_img_check);
            finalViewHolder = viewHolder;
            // The tap flips the bean's flag and sets this row's image directly, with no
            // notifyDataSetChanged. The final position ties the listener to this row's bean.
            viewHolder.rlAllRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mList.get(position).isChose()){
                        mList.get(position).setChose(false);
                        finalViewHolder.imgChose.setBackgroundResource(R.mipmap.ywhz_chose_off);
                    }else {
                        mList.get(position).setChose(true);
                        finalViewHolder.imgChose.setBackgroundResource(R.mipmap.ywhz_chose_on);
                    }
                }
            });
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }

        if(viewHolder != null){
            BusinessTypeBean typeBean = mList.get(position);
            // The image is set from the bean on every bind, so the row shows the flag stored in
            // the bean and not any earlier state of the view.
            if(typeBean.isChose()){
                viewHolder.imgChose.setBackgroundResource(R.mipmap.ywhz_chose_on);
            }else {
                viewHolder.imgChose.setBackgroundResource(R.mipmap.ywhz_chose_off);
            }
            viewHolder.tvType.setText(typeBean.getBusinessType());
        }

        return view;
    }


    public class ViewHolder{
        public RelativeLayout rlAllRelative;
        public ImageView imgChose;
        public TextView tvType;

    }
}
