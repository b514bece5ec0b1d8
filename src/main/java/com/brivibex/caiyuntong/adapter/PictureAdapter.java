/*
 * A grid adapter over the shared Bimp.tempSelectBitmap list. While the list is below
 * Bimp.MAX_COUNT it adds one trailing cell showing the add label. The adapter keeps no data of its
 * own, so every call reads the shared list's current size; callers must refresh it after the list
 * changes elsewhere.
 */
package com.brivibex.caiyuntong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.view.ywhzCheckPhoto.Bimp;

/**
 * 业务办理已选图片（Bimp.tempSelectBitmap），末尾一格为添加按钮，最多 12 张
 */
public class PictureAdapter extends BaseAdapter {
    private Context mContext;

    public PictureAdapter(Context context) {
        mContext = context;
    }

    /**
     * 未满 12 张时多出一格“添加”
     */
    @Override
    public int getCount() {
        // For example, with 3 photos and room for more, the count is 4 and position 3 is the add
        // cell; a full list shows exactly MAX_COUNT photos and no add cell.
        int size = Bimp.tempSelectBitmap.size();
        return size < Bimp.MAX_COUNT ? size + 1 : Bimp.MAX_COUNT;
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no item, so it returns null.
        return position < Bimp.tempSelectBitmap.size() ? Bimp.tempSelectBitmap.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated against the grid parent without attaching, so the cell keeps its XML layout
            // size.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_picture, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
            holder.tvAdd = (TextView) convertView.findViewById(R.id.item_grida_tv_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Position equal to the list size is the add cell; a full list never reaches it, because
        // the count then equals the size.
        if (position == Bimp.tempSelectBitmap.size()) {
            // The bitmap is cleared because a recycled cell may still show an earlier photo.
            holder.image.setImageBitmap(null);
            holder.tvAdd.setVisibility(View.VISIBLE);
        } else {
            // Photo cells show the entry's in-memory bitmap, not the file on disk.
            holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
            holder.tvAdd.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        public ImageView image;
        public TextView tvAdd;
    }
}
