/*
 * Response whose payload is an IdList of identified objects.
 */
package model.appserver;

import java.lang.reflect.Type;

import model.dumbstruck.IdList;

import reflect.ParameterizedTypeImpl;

public class IdListPayloadResponse<T extends IdentifiedObject> extends Response {

    private IdList<T> payload;

    public IdList<T> getPayload() {
        return payload;
    }

    public void setPayload(IdList<T> payload) {
        this.payload = payload;
    }

    /**
     * Builds the runtime type IdListPayloadResponse of the payload type of sd, with no owner type,
     * giving a deserializer the generic argument that erasure removes.
     */
    public static Type generateResponseTypeRef(PayloadServiceDefinition<?> sd) {
        return new ParameterizedTypeImpl (
                IdListPayloadResponse.class,
                new Type[] { sd.getPayloadType() },
                null
        );
    }
}
