// Stand-in for HMS's com.huawei.hms.common.Preconditions; no registry serves the HMS SDKs.
package com.huawei.hms.common;

public class Preconditions {
    public static void checkState(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }
}
