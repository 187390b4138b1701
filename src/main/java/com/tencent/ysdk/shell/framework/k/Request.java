package com.tencent.ysdk.shell.framework.k;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A backend request sent by BackendClient: the path under YSDK_URL, the class its JSON answer is
 * parsed into and the callback that gets it.
 */
public abstract class Request<T> {
    /**
     * Appended to YSDK_URL exactly as given.
     */
    final String path;
    /**
     * Must have a public no-argument constructor; its public fields receive the answer.
     */
    final Class<T> responseClass;
    /**
     * May be null; the answer is then dropped.
     */
    final RequestCallback<T> callback;

    public Request(String path, Class<T> responseClass, RequestCallback<T> callback) {
        this.path = path;
        this.responseClass = responseClass;
        this.callback = callback;
    }

    /** The JSON body posted to the backend. */
    public abstract JSONObject body() throws JSONException;
}
