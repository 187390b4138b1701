/* Stand-in for YSDK's payment result listener (com.tencent.ysdk.module.pay.PayListener). */
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}
