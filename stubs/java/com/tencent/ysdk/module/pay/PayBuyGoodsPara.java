/* Stand-in for YSDK's buy-goods parameters (com.tencent.ysdk.module.pay.PayBuyGoodsPara). */
package com.tencent.ysdk.module.pay;

public class PayBuyGoodsPara {
    public String zoneId;
    public byte[] resData;
    public String ysdkExt;
    public int tokenType;
    public String prodcutId;
    public boolean isCanChange;
    public String unit;
    public String goodsTokenUrl;
    public boolean isShowNum;
    public String payChannel;
    public int mallType;
    public String reserv;
    public int gameLogo;
}
