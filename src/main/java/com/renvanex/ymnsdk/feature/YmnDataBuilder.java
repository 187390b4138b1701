/*
 * Fluent builder: createJson binds a plug-in, append puts string pairs into one JSONObject, and
 * sendResult serialises the object as the message for the plug-in's sendResult, with ext turned
 * into text as the extra.
 */
package com.renvanex.ymnsdk.feature;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects key/value pairs into a JSON object and sends it as a plug-in result.
 */
public class YmnDataBuilder {

    private final YmnPluginWrapper plugin;
    private final JSONObject json = new JSONObject();

    private YmnDataBuilder(YmnPluginWrapper plugin) {
        this.plugin = plugin;
    }

    public static YmnDataBuilder createJson(YmnPluginWrapper plugin) {
        return new YmnDataBuilder(plugin);
    }

    public YmnDataBuilder append(String key, String value) {
        try {
            // A repeated key keeps the later value. A JSONException is only printed, and the chain
            // goes on without that pair.
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public void sendResult(int code, Object ext) {
        // String.valueOf turns a null ext into the text "null".
        plugin.sendResult(code, json.toString(), String.valueOf(ext));
    }
}
