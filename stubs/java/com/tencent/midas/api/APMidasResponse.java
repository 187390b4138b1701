/* Stand-in for the Midas payment SDK's payment result (com.tencent.midas.api.APMidasResponse). Starts unknown (-1), never paid. */
package com.tencent.midas.api;

public class APMidasResponse {
    public int resultCode = -1;
    public String resultMsg;
    public int payChannel;
    public int payState = -1;
    public int provideState;
    public String extendInfo;
    public int realSaveNum;
    public String payReserve1;
    public String payReserve2;
    public String payReserve3;
}
