/*
 * A Handler that only stores the context it is given and adds no message handling.
 */
package com.brivibex.caiyuntong.view.cycleViewPager;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler {

	Context context;

	public CycleViewPagerHandler(Context context) {
		this.context = context;
	}

}
