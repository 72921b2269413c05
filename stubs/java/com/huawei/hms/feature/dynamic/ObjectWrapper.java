// Stand-in for HMS's com.huawei.hms.feature.dynamic.ObjectWrapper (wraps an object to hand it to
// a dynamically loaded module); no registry serves the HMS SDKs.
package com.huawei.hms.feature.dynamic;

public class ObjectWrapper {
    private final Object object;

    private ObjectWrapper(Object object) {
        this.object = object;
    }

    public static ObjectWrapper wrap(Object object) {
        return new ObjectWrapper(object);
    }

    public static Object unwrap(ObjectWrapper wrapper) {
        return wrapper.object;
    }
}
