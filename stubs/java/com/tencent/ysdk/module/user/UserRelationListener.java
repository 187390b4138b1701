/* Stand-in for YSDK's profile query listener (com.tencent.ysdk.module.user.UserRelationListener). */
package com.tencent.ysdk.module.user;

public interface UserRelationListener {
    void OnRelationNotify(UserRelationRet ret);
}
