/* Stand-in for YSDK's real-name window close listener (com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener). */
package com.tencent.ysdk.module.antiaddiction.listener;

public interface AntiRegisterWindowCloseListener {
    void onWindowClose();
}
