/* Stand-in for YSDK's Midas log callback class (com.tencent.ysdk.libware.file.MidasLogCallbackImpl); only its class is handed to Midas. */
package com.tencent.ysdk.libware.file;

public class MidasLogCallbackImpl {
}
