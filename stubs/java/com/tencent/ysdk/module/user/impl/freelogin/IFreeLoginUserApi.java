/* Stand-in for YSDK's free-login user API marker (com.tencent.ysdk.module.user.impl.freelogin.IFreeLoginUserApi). */
package com.tencent.ysdk.module.user.impl.freelogin;

public interface IFreeLoginUserApi {
}
