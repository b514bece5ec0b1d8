/*
 * Orders SortModel items by their sort letters for an indexed list, placing items marked # after
 * all letter items.
 */
package com.brivibex.caiyuntong.util;

import com.brivibex.caiyuntong.bean.SortModel;

import java.util.Comparator;

/**
 * 按首字母A-Z排序，"#"排在最后
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        boolean other1 = "#".equals(o1.getSortLetters());
        boolean other2 = "#".equals(o2.getSortLetters());
        if (other1 || other2) {
            // Two # items compare as equal; otherwise the # side sorts later. The char # is below
            // A, so plain compareTo would put it first.
            return other1 == other2 ? 0 : (other1 ? 1 : -1);
        }
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
