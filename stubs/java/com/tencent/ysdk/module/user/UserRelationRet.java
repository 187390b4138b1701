/* Stand-in for YSDK's profile query result (com.tencent.ysdk.module.user.UserRelationRet). */
package com.tencent.ysdk.module.user;

import java.util.Vector;

public class UserRelationRet {
    public int ret;
    public int flag;
    public String msg;
    public int platform;
    public Vector<PersonInfo> persons = new Vector<>();
}
