/*
 * A lazily created singleton whose isVisitor compares the platform code in UserModule's current
 * login record with ePlatform.Guest's code.
 */
package app.sdk.internal.core.module.visitor;

import app.user.login.UserModule;
import com.tencent.ysdk.framework.common.ePlatform;

/**
 * Tells whether the current login is a guest (visitor) login.
 */
public class VisitorManager {
    private static volatile VisitorManager instance;

    public static VisitorManager getInstance() {
        if (instance == null) {
            synchronized (VisitorManager.class) {
                if (instance == null) {
                    instance = new VisitorManager();
                }
            }
        }
        return instance;
    }

    public boolean isVisitor() {
        // Requires the user module to be loaded and a login record to exist; UserModule reads the
        // record from FreeLoginManager.
        return UserModule.getInstance().getLoginRecord().platform == ePlatform.Guest.val();
    }
}
