/* Stand-in for YSDK's wake-up result (com.tencent.ysdk.module.user.WakeupRet). */
package com.tencent.ysdk.module.user;

public class WakeupRet {
    public int flag;
}
