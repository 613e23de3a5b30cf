package model.appserver;

import java.lang.reflect.Type;
import java.util.ArrayList;

import reflect.ParameterizedTypeImpl;

/**
 * Response whose payload is a list of T.
 */
public class ListPayloadResponse<T> extends Response {

    private ArrayList<T> payload;

    public ArrayList<T> getPayload() {
        return payload;
    }

    public void setPayload(ArrayList<T> payload) {
        this.payload = payload;
    }

    /**
     * Builds ListPayloadResponse parameterized by the definition's payload class, so a
     * deserializer builds each element as T despite erasure.
     */
    public static Type generateResponseTypeRef(PayloadServiceDefinition<?> sd) {
        return new ParameterizedTypeImpl(
                ListPayloadResponse.class,
                new Type[] { sd.getPayloadType() },
                null
        );
    }
}
