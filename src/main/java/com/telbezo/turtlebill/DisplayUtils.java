package com.telbezo.turtlebill;

import android.content.res.Resources;

public class DisplayUtils {

    /**
     * Converts density-independent pixels to pixels on the given resources' display.
     */
    public static int dpToPx(float dp, Resources resources) {
        return Math.round(dp * resources.getDisplayMetrics().density);
    }
}
