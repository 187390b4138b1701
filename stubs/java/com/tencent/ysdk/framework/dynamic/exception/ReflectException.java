/* Stand-in for YSDK's unchecked reflection failure (com.tencent.ysdk.framework.dynamic.exception.ReflectException). */
package com.tencent.ysdk.framework.dynamic.exception;

public class ReflectException extends RuntimeException {
    public ReflectException(String message, Throwable cause) {
        super(message, cause);
    }
}
