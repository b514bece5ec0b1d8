/*
 * Lets the user pick device images from a grid and, on finish, appends a compressed bitmap and the
 * path for each pick to the shared Bimp.tempSelectBitmap list. onCreate fixes the remaining quota
 * from Bimp.MAX_COUNT minus what is already held. It then loads the MediaStore paths at once, or
 * after the storage permission is granted. Taps toggle paths in mChoseList, which the adapter
 * reads to draw check marks and updateFinish reads for the counter. Leaving by the back area or a
 * swipe leaves Bimp untouched.
 */
package com.brivibex.caiyuntong.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.bean.ImageBean;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.util.PermissionUtil;
import com.brivibex.caiyuntong.view.MsgToast;
import com.brivibex.caiyuntong.view.ywhzCheckPhoto.Bimp;
import com.brivibex.caiyuntong.view.ywhzCheckPhoto.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册：从本机图片中选择，完成后加入 Bimp.tempSelectBitmap（连同已选的最多 12 张）
 */
public class AlbumActivity extends BaseActivity {

    /**
     * Request code matched in onRequestPermissionsResult to know the storage request has been
     * answered.
     */
    private static final int REQUEST_READ_STORAGE = 1;

    private RelativeLayout mrlBack;
    private TextView mtvFinish;
    private GridView mGridView;
    private AlbumAdapter mAdapter;
    private List<String> mPathList = new ArrayList<>();// 本机全部图片
    private List<String> mChoseList = new ArrayList<>();// 本次选中的图片
    private int mMaxChose;// 本次还能选的张数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        // Computed once at creation, so the quota does not change while the screen is open; with 5
        // images already held, the limit here is MAX_COUNT minus 5.
        mMaxChose = Bimp.MAX_COUNT - Bimp.tempSelectBitmap.size();
        initViews();
        onClick();
        //添加权限判断
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // In this branch images are loaded only from onRequestPermissionsResult, so the grid
            // stays empty until the user answers.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
        } else {
            loadImages();
        }
    }

    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mtvFinish = (TextView) findViewById(R.id.album_tv_finish);
        mGridView = (GridView) findViewById(R.id.album_gridview);
        mAdapter = new AlbumAdapter();
        mGridView.setAdapter(mAdapter);
        // Shows 0 out of the quota before any pick is made.
        updateFinish();
    }

    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        mtvFinish.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Images are compressed only here, in the order they were picked, and appended
                // after whatever Bimp already holds.
                for (String path : mChoseList) {
                    ImageBean bean = new ImageBean();
                    bean.setBitmap(BitmapUtils.getCompressedBitmap(AlbumActivity.this, path));
                    bean.setPath(path);
                    Bimp.tempSelectBitmap.add(bean);
                }
                finish();
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = mPathList.get(position);
                // Tapping a chosen image unselects it. A new pick is added only while below the
                // quota; otherwise the toast names the overall MAX_COUNT, not the remaining count.
                if (mChoseList.contains(path)) {
                    mChoseList.remove(path);
                } else if (mChoseList.size() < mMaxChose) {
                    mChoseList.add(path);
                } else {
                    MsgToast.toast(AlbumActivity.this, "最多选择" + Bimp.MAX_COUNT + "张图片", "s");
                }
                updateFinish();
                // Redraws the grid so every cell's check mark follows mChoseList.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void updateFinish() {
        mtvFinish.setText("完成(" + mChoseList.size() + "/" + mMaxChose + ")");
    }

    /*读取本机图片，最新的在前*/
    private void loadImages() {
        // Projects only the DATA column, newest first by DATE_ADDED; reading column 0 below relies
        // on this single-column projection.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
        // A null cursor leaves the list empty, but the adapter is still notified.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mPathList.add(cursor.getString(0));
            }
            cursor.close();
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_STORAGE) {
            // On denial the grid stays empty and only a toast is shown.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                loadImages();
            } else {
                MsgToast.toast(this, "请允许读取手机存储，才能选择图片", "s");
            }
        }
    }

    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPathList.size();
        }

        @Override
        public Object getItem(int i) {
            return mPathList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(AlbumActivity.this).inflate(R.layout.list_item_album, viewGroup, false);
            }
            String path = mPathList.get(position);
            // Cells are recycled, so the image is loaded on every bind. The check icon is chosen
            // by whether the path is in mChoseList.
            Glide.with(AlbumActivity.this).load(new File(path)).centerCrop().into((ImageView) view.findViewById(R.id.item_album_img));
            ((ImageView) view.findViewById(R.id.item_album_img_check)).setImageResource(
                    mChoseList.contains(path) ? R.mipmap.ywhz_chose_on : R.mipmap.ywhz_chose_off);
            return view;
        }
    }
}
