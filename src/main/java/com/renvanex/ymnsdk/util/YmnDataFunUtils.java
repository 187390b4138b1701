package com.renvanex.ymnsdk.util;

import com.renvanex.ymnsdk.feature.YmnPluginWrapper;

/**
 * Records plug-in flow points (login start) in the log.
 */
public class YmnDataFunUtils {

    /**
     * Eager single instance, made when the class loads.
     */
    private static final YmnDataFunUtils INSTANCE = new YmnDataFunUtils();

    public static YmnDataFunUtils getInstance() {
        return INSTANCE;
    }

    public void loginStart(YmnPluginWrapper plugin) {
        // plugin must not be null.
        Logger.i("loginStart " + plugin.getPluginName());
    }
}
