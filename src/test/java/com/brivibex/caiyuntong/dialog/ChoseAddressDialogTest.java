/*
 * Drives the address dialog's three linked wheels (province, city and area), which are built from
 * the bundled address data. It checks that moving an upper wheel resets the lower ones to index 0
 * and narrows their range when the new entry has fewer children.
 */
package com.brivibex.caiyuntong.dialog;

import android.app.Activity;
import android.widget.NumberPicker;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.bean.CityBean;
import com.brivibex.caiyuntong.fragment.FragmentCSFXTest;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStreamReader;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChoseAddressDialogTest {

    /**
     * A later city or area, then a province or city with fewer: the wheels follow (address.xml: 北京 1 city;
     * 江苏, 浙江 2; 杭州 3 areas). Native graphics, so that the pickers show their values as a device does.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shorterListsAfterALateEntry() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The asset is JSON in spite of its extension; Gson parses it into the bean the dialog is
        // built from.
        CityBean bean = new Gson().fromJson(new InputStreamReader(activity.getAssets().open("address.xml"), "UTF-8"), CityBean.class);
        ChoseAddressDialog dialog = new ChoseAddressDialog(activity, bean, null);
        dialog.show();
        NumberPicker province = dialog.findViewById(R.id.xftj_number_year);
        NumberPicker city = dialog.findViewById(R.id.xftj_number_month);
        NumberPicker area = dialog.findViewById(R.id.xftj_number_date);

        // Picks the second city of a province that has two, then goes back to a province with one
        // city: the city index and the wheel value must fall to 0, and the wheel's maximum to 0.
        FragmentCSFXTest.spin(province, 1);
        FragmentCSFXTest.spin(city, 1);
        FragmentCSFXTest.spin(province, 0);
        assertEquals(0, dialog.getCityIndex());
        assertEquals(0, city.getValue());
        assertEquals(0, city.getMaxValue());

        // Picks the third area of a city with three areas, then the other city of that province:
        // the area wheel must reset to 0 with maximum 1, which means two areas.
        FragmentCSFXTest.spin(province, 2);
        FragmentCSFXTest.spin(area, 2);
        assertEquals(2, dialog.getAreaIndex());
        FragmentCSFXTest.spin(city, 1);
        assertEquals(0, area.getValue());
        assertEquals(1, area.getMaxValue());
    }
}
