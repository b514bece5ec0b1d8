package com.huawei.hms.update.e;

import android.os.Bundle;

/**
 * Stand-in for HMS update's class o (Huawei HMS, not served here): the update flow that handler p
 * passes its reports to (what 101, 102, 103). It keeps the last report of each kind.
 */
public class o {
    final Bundle[] reports = new Bundle[3];

    static void access$5600(o owner, Bundle bundle) {
        owner.reports[0] = bundle;
    }

    static void access$5800(o owner, Bundle bundle) {
        owner.reports[1] = bundle;
    }

    static void access$6000(o owner, Bundle bundle) {
        owner.reports[2] = bundle;
    }
}
