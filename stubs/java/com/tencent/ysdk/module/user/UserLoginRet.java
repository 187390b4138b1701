/* Stand-in for YSDK's login result (com.tencent.ysdk.module.user.UserLoginRet). */
package com.tencent.ysdk.module.user;

import java.util.Vector;

/**
 * Holds one login result and its token list; copy duplicates each token so the two results share
 * none, and the access and pay getters look up token values by type, both using type 3 when
 * platform is WX (2), otherwise types 1 and 2, giving "" when absent.
 */
public class UserLoginRet {
    private static final int WX = 2;

    public int ret;
    public int flag;
    public String msg;
    public int platform;
    public String open_id;
    public String nick_name;
    public String pf;
    public String pf_key;
    public long create_timestamp;
    public long update_timestamp;
    public int errorCode;
    public Vector<UserToken> token = new Vector<>();

    private int userType;
    private String regChannel = "";
    private int loginType;

    public UserLoginRet() {
    }

    public UserLoginRet(UserLoginRet other) {
        copy(other);
    }

    /** Copies every field; tokens are copied one by one, so the two results share none. */
    public void copy(UserLoginRet other) {
        ret = other.ret;
        flag = other.flag;
        msg = other.msg;
        platform = other.platform;
        open_id = other.open_id;
        nick_name = other.nick_name;
        pf = other.pf;
        pf_key = other.pf_key;
        create_timestamp = other.create_timestamp;
        update_timestamp = other.update_timestamp;
        errorCode = other.errorCode;
        userType = other.userType;
        regChannel = other.regChannel;
        loginType = other.loginType;
        token = new Vector<>();
        for (UserToken t : other.token) {
            UserToken c = new UserToken();
            c.type = t.type;
            c.value = t.value;
            token.add(c);
        }
    }

    /** The first token of that type; when there is none, a new one of that type, not added to the list. */
    public UserToken getTokenByType(int type) {
        for (UserToken t : token) {
            if (t.type == type) {
                return t;
            }
        }
        UserToken t = new UserToken();
        t.type = type;
        return t;
    }

    public String getAccessToken() {
        return tokenValue(platform == WX ? 3 : 1);
    }

    public String getPayToken() {
        return platform == WX ? getAccessToken() : tokenValue(2);
    }

    public int getUserType() {
        return userType;
    }

    public String getRegChannel() {
        return regChannel;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    private String tokenValue(int type) {
        for (UserToken t : token) {
            if (t.type == type) {
                return t.value;
            }
        }
        return "";
    }

    @Override
    public String toString() {
        return "UserLoginRet{ret=" + ret + ", flag=" + flag + ", msg='" + msg + '\''
                + ", platform=" + platform + ", open_id='" + open_id + '\''
                + ", pf='" + pf + '\'' + ", tokens=" + token.size()
                + ", loginType=" + loginType + '}';
    }
}
