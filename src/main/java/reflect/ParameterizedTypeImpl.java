package reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.apache.commons.lang3.reflect.TypeUtils;

/**
 * A generic type built at run time, such as PayloadResponse&lt;User&gt;, so that a deserializer can
 * bind the type arguments that erasure drops.
 */
public class ParameterizedTypeImpl implements ParameterizedType {

    private final ParameterizedType type;

    /**
     * ownerType is null for a top-level rawType.
     */
    public ParameterizedTypeImpl(Class<?> rawType, Type[] actualTypeArguments, Type ownerType) {
        type = TypeUtils.parameterizeWithOwner(ownerType, rawType, actualTypeArguments);
    }

    @Override
    public Type[] getActualTypeArguments() {
        return type.getActualTypeArguments();
    }

    @Override
    public Type getRawType() {
        return type.getRawType();
    }

    @Override
    public Type getOwnerType() {
        return type.getOwnerType();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ParameterizedType && TypeUtils.equals(type, (Type) other);
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    @Override
    public String toString() {
        return TypeUtils.toString(type);
    }
}
