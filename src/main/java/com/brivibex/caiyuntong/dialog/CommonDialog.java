/*
 * Shows a dialog with the caller's theme and layout. The layout is set in onCreate, so views can
 * be looked up only once the dialog has been created.
 */
package com.brivibex.caiyuntong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class CommonDialog extends Dialog {
	private int mLayoutResID; // 布局文件id

	public CommonDialog(Context context, int theme, int resLayout) {
		super(context, theme);
		mLayoutResID = resLayout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mLayoutResID);

	}

}
