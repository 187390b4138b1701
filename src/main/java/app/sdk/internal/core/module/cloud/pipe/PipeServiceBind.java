package app.sdk.internal.core.module.cloud.pipe;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/**
 * Connection to the app-store host's pipe service; keeps its Messenger while bound.
 */
public class PipeServiceBind {
    private static volatile Messenger pipe;

    /**
     * One shared connection. Unbinding must use this same object that was used to bind.
     */
    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            pipe = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared on disconnect, so the pay side then reports the pipe as not bound.
            pipe = null;
        }
    };

    public static ServiceConnection getConnection() {
        return connection;
    }

    /**
     * The bound pipe, or null when not bound.
     */
    public static Messenger getPipe() {
        // Read without locking; callers must handle null, because the service can disconnect at
        // any time.
        return pipe;
    }
}
