/* Stand-in for YSDK's login platform enum (com.tencent.ysdk.framework.common.ePlatform). */
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    None(0, "none"),
    QQ(1, "qq"),
    WX(2, "wx"),
    Guest(7, "guest"),
    FreeLogin(8, "freelogin");

    private final int value;
    private final String name;

    ePlatform(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int val() {
        return value;
    }

    public String platformStr() {
        return name;
    }

    /** None when the number names no platform. */
    public static ePlatform getEnum(int platform) {
        for (ePlatform p : values()) {
            if (p.value == platform) {
                return p;
            }
        }
        return None;
    }
}
