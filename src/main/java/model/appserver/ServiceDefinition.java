/*
 * Describes an app-server endpoint as a relative path plus an AuthOption. The nested factory
 * assembles the path from an action name, a return type, a qualifier type and extra string
 * segments, and every shorter overload funnels into the full one with a singular return type and
 * AuthOption.REQUIRED as defaults.
 */
package model.appserver;

import android.text.TextUtils;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class ServiceDefinition {

    private String path;
    private AuthOption authOption;

    public static class Factory {

        public static ServiceDefinition create(String action, Class<?> returnType, Class<?> qualifierType) {
            return create(action, returnType, qualifierType, false, AuthOption.REQUIRED);
        }

        public static ServiceDefinition create(String action, Class<?> returnType, Class<?> qualifierType, boolean isPlural) {
            return create(action, returnType, qualifierType, isPlural, AuthOption.REQUIRED);
        }

        public static ServiceDefinition create(String action, Class<?> returnType, Class<?> qualifierType, String... additionalQualifiers) {
            return create(action, returnType, qualifierType, false, AuthOption.REQUIRED, additionalQualifiers);
        }

        public static ServiceDefinition create(String action, Class<?> returnType, Class<?> qualifierType, boolean isPlural, String... additionalQualifiers) {
            return create(action, returnType, qualifierType, isPlural, AuthOption.REQUIRED, additionalQualifiers);
        }


        /**
         * Segments are appended in order: action, lower-cased return type name (with "s" if
         * plural), lower-cased qualifier type name, then non-empty extra qualifiers. For action
         * "list", a return type named Post, plural, a qualifier named User and the extra "recent",
         * the path is "/list/posts/user/recent".
         */
        public static ServiceDefinition create(String action, Class<?> returnType, Class<?> qualifierType, boolean isPlural, AuthOption authOption, String... additionalQualifiers) {
            String path = "";
            if (!TextUtils.isEmpty(action)) {
                path += "/" + action;
            }
            // The return type segment is skipped when its simple name equals the action ignoring
            // case, so action "user" with a class named User gives just "/user"; plural only adds
            // a plain "s".
            if (returnType != null && !returnType.getSimpleName().equalsIgnoreCase(action)) {
                path += "/" + returnType.getSimpleName().toLowerCase();
                if (isPlural) {
                    path += "s";
                }
            }
            if (qualifierType != null) {
                path += "/" + qualifierType.getSimpleName().toLowerCase();
            }

            // Null and empty extras are dropped; if none remain, no segment or trailing slash is
            // added. With everything empty or null the path is the empty string.
            if (additionalQualifiers != null && additionalQualifiers.length > 0) {
                ArrayList<String> notNullQualifiers = new ArrayList<>();
                for (String q : additionalQualifiers) {
                    if (!TextUtils.isEmpty(q)) {
                        notNullQualifiers.add(q);
                    }
                }
                if (notNullQualifiers.size() > 0) {
                    path += "/" + StringUtils.join(notNullQualifiers, "/");
                }
            }

            return new ServiceDefinition(path, authOption);
        }
    }

    /**
     * Defaults to requiring authentication.
     */
    public ServiceDefinition(String path) {
        this(path, AuthOption.REQUIRED);
    }

    public ServiceDefinition(String path, AuthOption authOption) {
        this.path = path;
        this.authOption = authOption;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public AuthOption getAuthOption() {
        return authOption;
    }

    public void setAuthOption(AuthOption authOption) {
        this.authOption = authOption;
    }
}
