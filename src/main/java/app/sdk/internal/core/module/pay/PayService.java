/*
 * Declares the pay operations and holds no code of its own. getPayProductId returns its id string
 * directly, while the buy, recharge and enable calls return nothing; the buy and recharge calls
 * take a PayListener for their outcome.
 */
package app.sdk.internal.core.module.pay;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;

/**
 * Pay entry points of the pay module.
 */
public interface PayService {
    String getPayProductId(boolean isCanChangeNum, PayItem payItem, String reserv, String goodsMetaBase64);

    void buyGoodsAsync(PayBuyGoodsPara para, PayListener listener);

    void buyGoodsWithSdkOrder(String zoneId, PayItem item, String orderId, byte[] resInfo, boolean isCanChange,
                              String appMetadata, String scene, PayListener listener);

    void rechargeWithSdkOrder(String zoneId, String amount, boolean isCanChange, byte[] resInfo,
                              String scene, PayListener listener);

    void buyGoodsWithServerOrder(String zoneId, String goodsTokenUrl, boolean isCanChange, byte[] resInfo,
                                 String scene, PayListener listener);

    /**
     * message is the MsgItem that goes with the enable flag.
     */
    void setPayEnabled(boolean enable, MsgItem message);
}
