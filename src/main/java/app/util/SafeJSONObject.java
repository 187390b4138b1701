/*
 * JSONObject whose typed getters return fixed defaults for missing keys instead of throwing.
 * Present keys still go through the normal getters, so a value of the wrong type still throws
 * JSONException.
 */
package app.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeJSONObject extends JSONObject {

    public SafeJSONObject() {
        super();
    }

    public SafeJSONObject(String json) throws JSONException {
        super(json);
    }

    /**
     * Copies by serialising and reparsing, so later changes to the source do not appear here.
     */
    public SafeJSONObject(JSONObject json) throws JSONException {
        super(json.toString());
    }

    @Override
    public boolean getBoolean(String name) throws JSONException {
        if (!has(name)) return false;
        return super.getBoolean(name);
    }

    @Override
    public double getDouble(String name) throws JSONException {
        // A stored -1 looks the same as a missing key to the caller.
        if (!has(name)) return -1;
        return super.getDouble(name);
    }

    @Override
    public int getInt(String name) throws JSONException {
        if (!has(name)) return -1;
        return super.getInt(name);
    }

    @Override
    public JSONArray getJSONArray(String name) throws JSONException {
        if (!has(name)) return new JSONArray();
        return super.getJSONArray(name);
    }

    @Override
    public JSONObject getJSONObject(String name) throws JSONException {
        // Only a missing key yields a SafeJSONObject; a present nested object comes back as a
        // plain JSONObject with throwing getters.
        if (!has(name)) return new SafeJSONObject();
        return super.getJSONObject(name);
    }

    @Override
    public long getLong(String name) throws JSONException {
        if (!has(name)) return -1;
        return super.getLong(name);
    }

    @Override
    public String getString(String name) throws JSONException {
        if (!has(name)) return "";
        return super.getString(name);
    }
}
