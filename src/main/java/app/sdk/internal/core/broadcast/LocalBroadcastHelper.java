/*
 * getInstance builds a new helper around the given context on every call, and send scopes the
 * intent to that context's package before broadcasting it.
 */
package app.sdk.internal.core.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * Sends broadcasts that only the app's own package receives.
 */
public class LocalBroadcastHelper {
    private final Context context;

    private LocalBroadcastHelper(Context context) {
        this.context = context;
    }

    public static LocalBroadcastHelper getInstance(Context ctx) {
        return new LocalBroadcastHelper(ctx);
    }

    public void send(Intent intent) {
        // setPackage restricts delivery to receivers in this package, and it changes the caller's
        // intent in place.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
