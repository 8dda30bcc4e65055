/*
 * Caches the screen density statically so the service, which has no activity, can read it; init
 * must run first, since the field is 0 until then.
 */
package com.solrodor.dasung.dasungmirror;

import android.app.Activity;

public class CommonUtil {

    /**
     * The display density of the activity that started the app. The mirror's virtual display is
     * created with it.
     */
    public static int densityDpi;

    public static void init(Activity activity) {
        densityDpi = activity.getResources().getDisplayMetrics().densityDpi;
    }
}
