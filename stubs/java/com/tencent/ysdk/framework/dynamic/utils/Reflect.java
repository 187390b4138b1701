/* Stand-in for YSDK's fluent reflection helper (com.tencent.ysdk.framework.dynamic.utils.Reflect): plain java.lang.reflect. */
package com.tencent.ysdk.framework.dynamic.utils;

import com.tencent.ysdk.framework.dynamic.exception.ReflectException;

import java.lang.reflect.Method;

public class Reflect {
    private final Class<?> type;
    private final Object object;

    private Reflect(Class<?> type, Object object) {
        this.type = type;
        this.object = object;
    }

    public static Reflect on(String className) {
        try {
            return new Reflect(Class.forName(className), null);
        } catch (ClassNotFoundException e) {
            throw new ReflectException("class not found: " + className, e);
        }
    }

    /** Calls the first method of that name taking as many arguments; on the class itself it must be static. */
    public Reflect call(String methodName, Object... args) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(methodName) && m.getParameterTypes().length == args.length) {
                    try {
                        m.setAccessible(true);
                        Object result = m.invoke(object, args);
                        return new Reflect(result == null ? m.getReturnType() : result.getClass(), result);
                    } catch (Exception e) {
                        throw new ReflectException("call " + methodName + " failed", e);
                    }
                }
            }
        }
        throw new ReflectException("no method " + methodName + " in " + type.getName(), null);
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }
}
