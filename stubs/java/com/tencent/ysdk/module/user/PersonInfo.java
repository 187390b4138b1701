/* Stand-in for YSDK's user profile (com.tencent.ysdk.module.user.PersonInfo). */
package com.tencent.ysdk.module.user;

public class PersonInfo {
    public String nickName;
    public String openId;
    public String pictureSmall;
    public String pictureMiddle;
    public String pictureLarge;
}
