/* Stand-in for the Midas payment SDK's goods purchase request (com.tencent.midas.api.request.APMidasGoodsRequest). */
package com.tencent.midas.api.request;

public class APMidasGoodsRequest extends APMidasBaseRequest {
    public int mallType;
    public int tokenType;
    public String prodcutId;
    public String goodsTokenUrl;
    public String reserv;
    public int gameLogo;

    private String unit;
    private boolean showNum;
    private String payChannel;

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setShowNum(boolean showNum) {
        this.showNum = showNum;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }
}
