/* Stand-in for YSDK's goods item (com.tencent.ysdk.module.pay.PayItem). */
package com.tencent.ysdk.module.pay;

public class PayItem {
    public String id;
    public String name;
    public String desc;
    public String unit;
    public int price;
    public int num;
}
