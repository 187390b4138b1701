package sdklib.core.base.common.util.device;

import android.content.Context;

public class DeviceUtil {
    /**
     * The current orientation, one of Configuration.ORIENTATION_*.
     */
    public static int getOrientation(Context ctx) {
        return ctx.getResources().getConfiguration().orientation;
    }
}
