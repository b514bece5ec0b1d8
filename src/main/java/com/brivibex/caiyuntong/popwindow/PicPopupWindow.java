/*
 * Shows a full-width popup at the bottom with photo, album and cancel buttons as soon as it is
 * constructed. The two choices call the caller's listener, which can tell them apart by view id.
 * Cancel dismisses the popup directly.
 */
package com.brivibex.caiyuntong.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.brivibex.caiyuntong.R;

/**
 * 选择图片弹窗：拍照 / 从相册选择 / 取消，创建后即从底部弹出
 */
public class PicPopupWindow extends PopupWindow {

    public PicPopupWindow(Activity context, View parent, View.OnClickListener itemsOnClick) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popwindow_pic, null);
        Button btnPhotograph = (Button) view.findViewById(R.id.btn_photograph);
        Button btnAlbum = (Button) view.findViewById(R.id.btn_user_album);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        // 拍照和相册交给调用者处理，调用者负责关闭弹窗
        btnPhotograph.setOnClickListener(itemsOnClick);
        btnAlbum.setOnClickListener(itemsOnClick);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the back key closes the popup and the buttons receive touches.
        setFocusable(true);
        // 有背景时点击窗口外即关闭
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        // The parent only supplies the window token, and the popup sits at the bottom of that
        // window.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
