package model.appserver;

import java.lang.reflect.Type;

import reflect.ParameterizedTypeImpl;

/**
 * Response whose payload is a single T.
 */
public class PayloadResponse<T> extends Response {

    private T payload;

    public T getPayload() {
        return payload;
    }

    public void setPayload(T payload) {
        this.payload = payload;
    }

    /**
     * Builds PayloadResponse parameterized by the definition's payload class, so a deserializer
     * can bind T despite erasure.
     */
    public static Type generateResponseTypeRef(PayloadServiceDefinition<?> sd) {
        return new ParameterizedTypeImpl(
                PayloadResponse.class,
                new Type[] { sd.getPayloadType() },
                null
        );
    }
}
