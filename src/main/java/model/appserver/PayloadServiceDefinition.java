/*
 * Service definition that also records the class of the payload an endpoint returns, so the list
 * response classes can build their full generic type from it. The factory reuses the base path
 * construction and then attaches the payload class.
 */
package model.appserver;

import java.lang.reflect.Type;

public class PayloadServiceDefinition<T> extends ServiceDefinition {

    private final Class<T> payloadType;

    /**
     * The two authentication endpoints are built with NOT_REQUIRED and return an Authentication
     * payload.
     */
    public static final PayloadServiceDefinition<Authentication> AUTHENTICATE_USER = new PayloadServiceDefinition<Authentication>(
        "/authenticate/user", AuthOption.NOT_REQUIRED, Authentication.class
    );

    public static final PayloadServiceDefinition<Authentication> AUTHENTICATE_USER_FB = new PayloadServiceDefinition<Authentication>(
        "/authenticate/user/facebook", AuthOption.NOT_REQUIRED, Authentication.class
    );

    public static class Factory {

        /**
         * Shorter overloads default to a singular path and AuthOption.REQUIRED.
         */
        public static <T> PayloadServiceDefinition<T> create(String action, Class<T> returnType, Class<?> qualifierType) {
            return create(action, returnType, qualifierType, false, AuthOption.REQUIRED);
        }

        public static <T> PayloadServiceDefinition<T> create(String action, Class<T> returnType, Class<?> qualifierType, String... additionalQualifiers) {
            return create(action, returnType, qualifierType, false, AuthOption.REQUIRED, additionalQualifiers);
        }

        public static <T> PayloadServiceDefinition<T> create(String action, Class<T> returnType, Class<?> qualifierType, boolean isPlural, String... additionalQualifiers) {
            return create(action, returnType, qualifierType, isPlural, AuthOption.REQUIRED, additionalQualifiers);
        }

        /**
         * Builds the path and auth option through ServiceDefinition.Factory and copies them into a
         * new instance with returnType as the payload type; the intermediate object is discarded.
         */
        public static <T> PayloadServiceDefinition<T> create(String action, Class<T> returnType, Class<?> qualifierType, boolean isPlural, AuthOption authOption, String... additionalQualifiers) {
            ServiceDefinition sd = ServiceDefinition.Factory.create(action, returnType, qualifierType, isPlural, authOption, additionalQualifiers);
            return new PayloadServiceDefinition<T>(sd.getPath(), sd.getAuthOption(), returnType);
        }
    }

    public PayloadServiceDefinition(String path, Class<T> payloadType) {
        this(path, AuthOption.REQUIRED, payloadType);
    }

    public PayloadServiceDefinition(String path, AuthOption authOption, Class<T> payloadType) {
        super(path, authOption);
        this.payloadType = payloadType;
    }

    /**
     * Exposed as a Type for the generateResponseTypeRef methods of the list response classes.
     */
    public Type getPayloadType() {
        return payloadType;
    }
}
