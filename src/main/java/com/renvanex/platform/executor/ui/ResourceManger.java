/*
 * Resolves resource identifiers by name within the context's own package. Returns 0 when the
 * context is null or is an Activity that is finishing.
 */
package com.renvanex.platform.executor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

public class ResourceManger {


    public static int getId(Context context, String name, String defType) {
        if (isVaildContent(context)) {
            Resources resources = context.getResources();
            String packageName = context.getPackageName();
            return resources.getIdentifier(name, defType, packageName);
        }
        return 0;
    }

    /**
     * Expects the "R.<type>.<name>" form: "R.layout.ymn_antiaddiction_dialog" splits into type
     * "layout" and name "ymn_antiaddiction_dialog". A string with fewer than three dot-separated
     * parts throws here, even before the context is checked.
     */
    public static int getId(Context context, String name) {
        String[] split = name.split("\\.");
        int id = 0;
        if (!isVaildContent(context)) {
            return id;
        }
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        id = resources.getIdentifier(split[2], split[1], packageName);
        return id;
    }

    /**
     * Any non-null context that is not an Activity counts as valid.
     */
    public static boolean isVaildContent(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            }
        }
        return true;
    }


}
