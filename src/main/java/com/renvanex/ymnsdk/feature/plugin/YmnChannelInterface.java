package com.renvanex.ymnsdk.feature.plugin;

import com.renvanex.ymnsdk.feature.YmnPluginWrapper;

import java.util.Map;

/**
 * Base of the channel (sign-in and payment) plug-ins; keeps the last login and pay maps.
 */
public abstract class YmnChannelInterface extends YmnPluginWrapper {

    private Map<String, String> loginedData;
    private Map<String, String> payData;

    public abstract void login();

    public abstract void logout();

    public void onLogin(Map<String, String> loginJson) {
        // The map is kept as given; getLoginedData returns null before the first onLogin.
        this.loginedData = loginJson;
    }

    public void pay(Map<String, String> payMap) {
        this.payData = payMap;
    }

    public Map<String, String> getLoginedData() {
        return loginedData;
    }
}
