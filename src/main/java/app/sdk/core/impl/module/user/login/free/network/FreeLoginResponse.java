/*
 * Plain public fields for the answer, readable once the response is filled.
 */
package app.sdk.core.impl.module.user.login.free.network;

/**
 * The backend's answer to a free login.
 */
public class FreeLoginResponse {
    public int ret;
    public String msg;
    public String pf;
    public String pfKey;

    @Override
    public String toString() {
        // pfKey is masked: it prints as *** when non-empty and as nothing when null or empty, so
        // logging the response never shows its value.
        return "FreeLoginResponse{ret=" + ret + ", msg='" + msg + "', pf='" + pf + "', pfKey="
                + (pfKey == null || pfKey.length() == 0 ? "" : "***") + "}";
    }
}
