/*
 * Checks the section lookups that the sorted list adapter gives a letter sidebar, run over a list
 * that is already grouped by letter.
 */
package com.brivibex.caiyuntong.adapter;

import static org.junit.Assert.assertEquals;

import com.brivibex.caiyuntong.bean.SortModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SortAdapterTest {

    /**
     * Builds a row with only a name and a sort letter set.
     */
    private static SortModel model(String name, String letter) {
        SortModel m = new SortModel();
        m.setName(name);
        m.setSortLetters(letter);
        return m;
    }

    // 侧边栏字母定位到该字母的第一行，没有该字母时为 -1
    @Test
    public void sectionLookupGivesFirstRowOfLetter() {
        // The rows are grouped by letter: A at rows 0–1, C at 2–3 and # at 4, so the first row of
        // each letter is known in advance.
        List<SortModel> list = new ArrayList<>();
        list.add(model("安庆市", "A"));
        list.add(model("鞍山市", "A"));
        list.add(model("长沙市", "C"));
        list.add(model("重庆市", "C"));
        list.add(model("3号城", "#"));
        SortAdapter adapter = new SortAdapter(RuntimeEnvironment.getApplication(), list);
        assertEquals(0, adapter.getPositionForSection('A'));
        assertEquals(2, adapter.getPositionForSection('C'));
        assertEquals(4, adapter.getPositionForSection('#'));
        // No row has B, so the lookup gives -1; the reverse lookup maps row 3 back to its letter
        // C.
        assertEquals(-1, adapter.getPositionForSection('B'));
        assertEquals('C', adapter.getSectionForPosition(3));
    }
}
