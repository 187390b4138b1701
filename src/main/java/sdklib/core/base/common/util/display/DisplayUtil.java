/*
 * Converts dp to pixels, rounded to nearest: 10 dp at density 1.5 gives 15.
 */
package sdklib.core.base.common.util.display;

import android.content.Context;

public class DisplayUtil {
    public static int dip2px(Context ctx, float dp) {
        float density = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
