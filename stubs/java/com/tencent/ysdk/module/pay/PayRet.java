/* Stand-in for YSDK's payment result (com.tencent.ysdk.module.pay.PayRet). payState starts unknown (-1), never paid. */
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret;
    public int flag;
    public String msg;
    public int platform;
    public String ysdkExtInfo;
    public int payChannel;
    public int realSaveNum;
    public int payState = -1;
    public int provideState;
    public String extendInfo;
    public String payReserve1;
    public String payReserve2;
    public String payReserve3;
}
