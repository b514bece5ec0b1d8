/*
 * Checks that the picture adapter's cell count follows the shared static list
 * Bimp.tempSelectBitmap: one extra cell while fewer than twelve items are chosen, and no more than
 * twelve cells in all.
 */
package com.brivibex.caiyuntong.adapter;

import static org.junit.Assert.assertEquals;

import com.brivibex.caiyuntong.bean.ImageBean;
import com.brivibex.caiyuntong.view.ywhzCheckPhoto.Bimp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PictureAdapterTest {

    @After
    public void clear() {
        // The list is static and outlives each test, so it is emptied afterwards; otherwise the
        // items added here would change the counts in later tests.
        Bimp.tempSelectBitmap.clear();
    }

    // 未满 12 张时多一格“添加”，满 12 张时没有
    @Test
    public void addCellUntilTwelve() {
        PictureAdapter adapter = new PictureAdapter(RuntimeEnvironment.getApplication());
        assertEquals(1, adapter.getCount());
        for (int i = 0; i < 11; i++) {
            Bimp.tempSelectBitmap.add(new ImageBean());
        }
        // Eleven items give 11 + 1 = 12 cells; a twelfth item takes the last cell itself, so the
        // count stays at 12.
        assertEquals(12, adapter.getCount());
        Bimp.tempSelectBitmap.add(new ImageBean());
        assertEquals(12, adapter.getCount());
    }
}
