/*
 * Shows one selected photo from the shared Bimp.tempSelectBitmap list with a one-based "n/total"
 * title, and can drop that photo from the selection. The caller passes the index as the "ID" extra
 * and the preview switch as "YL". Delete changes the shared list in place, so the screen that
 * opened this one sees the shorter list when it resumes.
 */
package com.brivibex.caiyuntong.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.view.ywhzCheckPhoto.Bimp;

import java.io.File;

/**
 * 查看已选的一张图片（Bimp 中第 ID 张），YL 为 "false" 时可以删除
 */
public class GalleryActivity extends BaseActivity {

    /**
     * Zero-based index into Bimp.tempSelectBitmap; it falls back to 0 when the "ID" extra is
     * missing.
     */
    private int mPosition;
    private RelativeLayout mrlBack;
    private TextView mtvTitle;
    private TextView mtvDel;
    private ImageView mimgPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        mPosition = getIntent().getIntExtra("ID", 0);
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mtvTitle = (TextView) findViewById(R.id.gallery_tv_title);
        mtvDel = (TextView) findViewById(R.id.gallery_tv_del);
        mimgPhoto = (ImageView) findViewById(R.id.gallery_img);
        // Index 2 in a list of 5 shows "3/5".
        mtvTitle.setText((mPosition + 1) + "/" + Bimp.tempSelectBitmap.size());
        // The image is loaded by Glide from the entry's file path, not from a bitmap held in
        // memory.
        Glide.with(this).load(new File(Bimp.tempSelectBitmap.get(mPosition).getPath())).into(mimgPhoto);
        // YL：是否只预览
        if ("false".equals(getIntent().getStringExtra("YL"))) {
            // Only the exact string "false" makes delete visible; a missing extra or any other
            // value leaves the view as the layout defines it.
            mtvDel.setVisibility(View.VISIBLE);
        }
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        mtvDel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // 从已选中移除，返回后业务合作页面刷新
                Bimp.tempSelectBitmap.remove(mPosition);
                // The screen closes right after removal, because mPosition may now point at a
                // different photo or past the end of the list.
                finish();
            }
        });
    }
}
