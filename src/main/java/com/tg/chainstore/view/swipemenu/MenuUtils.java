/*
 * Converts density-independent pixels to pixels with the display metrics of the given context,
 * truncating to an int; at density 2.0, 10 dp becomes 20.
 */
package com.tg.chainstore.view.swipemenu;

import android.content.Context;
import android.util.TypedValue;

public class MenuUtils {

    public static int dp2px(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
