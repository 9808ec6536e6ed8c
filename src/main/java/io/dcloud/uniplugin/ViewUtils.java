package io.dcloud.uniplugin;

import android.content.Context;

public class ViewUtils {

    /**
     * Converts dp to whole pixels with the context's display density, rounding to the nearest.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
