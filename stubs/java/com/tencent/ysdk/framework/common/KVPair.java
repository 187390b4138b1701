/* Stand-in for YSDK's key/value pair (com.tencent.ysdk.framework.common.KVPair). */
package com.tencent.ysdk.framework.common;

public class KVPair {
    public String key;
    public String value;
}
