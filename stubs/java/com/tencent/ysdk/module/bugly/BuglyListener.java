/* Stand-in for YSDK's crash report extra-data listener (com.tencent.ysdk.module.bugly.BuglyListener). */
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
    byte[] OnCrashExtDataNotify();

    String OnCrashExtMessageNotify();
}
