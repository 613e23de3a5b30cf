/*
 * Response whose payload is a StringList of the endpoint's payload type.
 */
package model.appserver;

import java.lang.reflect.Type;

import model.dumbstruck.StringList;

import reflect.ParameterizedTypeImpl;

public class StringListPayloadResponse<T> extends Response {

    private StringList<T> payload;

    public StringList<T> getPayload() {
        return payload;
    }

    public void setPayload(StringList<T> payload) {
        this.payload = payload;
    }

    /**
     * Builds the runtime type StringListPayloadResponse of the payload type of sd, with no owner
     * type, as IdListPayloadResponse does for id lists.
     */
    public static Type generateResponseTypeRef(PayloadServiceDefinition<?> sd) {
        return new ParameterizedTypeImpl(
                StringListPayloadResponse.class,
                new Type[] { sd.getPayloadType() },
                null
        );
    }
}
