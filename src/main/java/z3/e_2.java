package z3;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumMap;

/** Makes an EnumMap for a type EnumMap<K, V>; any other type is an error. */
public final class e_2 implements o_2 {
    public final Type type;

    public e_2(Type type) {
        this.type = type;
    }

    @Override
    public Object a() {
        if (type instanceof ParameterizedType) {
            Type keyType = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (keyType instanceof Class) {
                return new EnumMap((Class) keyType);
            }
        }
        throw new IllegalStateException("Invalid EnumMap type: " + type);
    }
}
