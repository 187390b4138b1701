package com.renvanex.ymnsdk.feature.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a plug-in class with its entrance and loading strategy.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface YPlugin {

    /**
     * Each enum has one constant, so each annotation member allows only one value.
     */
    enum Entrance {
        ACTIVITY
    }

    enum Policy {
        FORCE
    }

    Entrance entrance();

    Policy strategy();
}
