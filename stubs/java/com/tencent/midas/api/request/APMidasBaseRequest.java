/* Stand-in for the Midas payment SDK's common request fields (com.tencent.midas.api.request.APMidasBaseRequest). */
package com.tencent.midas.api.request;

public abstract class APMidasBaseRequest {
    public String offerId;
    public String openId;
    public String openKey;
    public String sessionId;
    public String sessionType;
    public String pf;
    public String pfKey;
    public String acctType;
    public String zoneId;
    public boolean isCanChange;
    public byte[] resData;
}
