/* Stand-in for YSDK's anti-addiction instruction (com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet). */
package com.tencent.ysdk.module.antiaddiction.model;

public class AntiAddictRet {
    public int ret;
    public String ruleFamily;
    public int modal;
    public int type;
    public String title;
    public String content;
}
