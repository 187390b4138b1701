package com.tencent.ysdk.shell.framework.k;

/**
 * Callback for a backend request; called on the main looper with the parsed answer.
 */
public interface RequestCallback<T> {
    /**
     * Also called with ret -1 and the exception text as msg when sending or parsing fails.
     */
    void onResponse(T response);
}
