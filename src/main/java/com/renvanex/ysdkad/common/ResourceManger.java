/*
 * Looks up Android resource IDs by name inside the context's own package, returning 0 when the
 * context is null or an Activity that is finishing.
 */
package com.renvanex.ysdkad.common;

import android.app.Activity;
import android.content.Context;

public class ResourceManger {

    public static int getId(Context context,String idname,String idDir) {
        if (isVaildContent(context)) {
            String packageName = context.getPackageName();
            return context.getResources().getIdentifier(idname, idDir, packageName);
        }
        return 0;
    }

    // res 形如 "R.type.name"
    public static int getId(Context context,String res) {
         // The dot-split gives [R, type, name]; e.g. "R.layout.main" looks up name "main" of type
         // "layout".
         String[] processed =res.split("\\.");
         if (!isVaildContent(context)) return 0;
         String packageName = context.getPackageName();
         return context.getResources().getIdentifier(processed[2], processed[1], packageName);
    }

    /**
     * A context is usable when it is non-null and not a finishing Activity; any other non-null
     * context type passes.
     */
    public static boolean isVaildContent(Context context) {
        if (context != null) {
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return false;
            }
            return true;

        }
        return false;
    }
}
