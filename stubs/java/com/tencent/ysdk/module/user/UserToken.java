/* Stand-in for YSDK's login token (com.tencent.ysdk.module.user.UserToken): 1 access, 2 pay, 3 WeChat access. */
package com.tencent.ysdk.module.user;

public class UserToken {
    public int type;
    public String value;
}
