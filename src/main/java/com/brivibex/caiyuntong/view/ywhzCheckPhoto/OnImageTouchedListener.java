package com.brivibex.caiyuntong.view.ywhzCheckPhoto;

/**
 * 图片触摸事件
 */
public interface OnImageTouchedListener {
    /*
    * 单击ImageView后调用
    * */
    void onImageTouched();
}
