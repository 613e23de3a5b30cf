/*
 * Carries the data for opening a page: a main and an anonymous Action, a referrer string, an int
 * action type, an initial page resource, an Interaction, and named parameters where each name maps
 * to a list of values. Instances come from the nested Builder. Its add methods append values under
 * a name, and build hands the collected fields to the constructor. Readers can then fetch a name's
 * first value, its whole list, or only the values of a given class, and hasParam tests whether any
 * value of that class is present.
 */
package page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.dumbstruck.Interaction;

public class PageLinkData {
    private final Action action;
    private final Action anonymousAction;
    private final String referrer;
    private final int actionType;
    private final int initialPageRes;
    private final Interaction interaction;
    /**
     * Each name maps to a list, so one name can hold several values in insertion order, including
     * null and duplicate values.
     */
    private final HashMap<String, List<Object>> parameters;

    public PageLinkData(Action action, Action anonymousAction, String referrer, int actionType, int initialPageRes, Interaction interaction,
                        HashMap<String, List<Object>> parameters) {
        this.action = action;
        this.anonymousAction = anonymousAction;
        this.referrer = referrer;
        this.actionType = actionType;
        this.initialPageRes = initialPageRes;
        this.interaction = interaction;
        this.parameters = parameters;
    }

    public Object getParam(String parameter) {
        List<Object> params = parameters.get(parameter);
        // A missing name and an empty list both give null, so a null result cannot tell an absent
        // name from a stored null value.
        return params != null && params.size() > 0 ? params.get(0) : null;
    }

    public List<Object> getParams(String parameter) {
        // Returns the stored list itself, or null for an unknown name, so changes made through it
        // change this object's parameters.
        return parameters.get(parameter);
    }

    public <T> T getParamAs(String parameter, Class<T> cls) {
        List<Object> params = parameters.get(parameter);
        Object param = params != null && params.size() > 0 ? params.get(0) : null;
        // Only the first value is checked: for a list holding "a" then 5, asking for Integer
        // returns null even though hasParam would find the 5.
        return param == null || !cls.isAssignableFrom(param.getClass()) ? null : (T) param;
    }

    /**
     * Never returns null: an unknown name gives an empty list, and null values or values not
     * assignable to cls are skipped, while kept values stay in stored order.
     */
    public <T> List<T> getParamsAs(String parameter, Class<T> cls) {
        List<Object> params = parameters.get(parameter);
        List<T> returnParams = new ArrayList<>();
        if (params != null) {
            for (Object param : params) {
                if (param != null && cls.isAssignableFrom(param.getClass())) {
                    returnParams.add((T) param);
                }
            }
        }
        return returnParams;
    }

    /**
     * True as soon as any non-null value is an instance of cls; a null cls or an unknown name
     * gives false.
     */
    public boolean hasParam(String parameter, Class<?> cls) {
        List<Object> paramList = parameters.get(parameter);
        if (cls == null || paramList == null) {
            return false;
        }
        for (Object param : paramList) {
            if (param == null || !cls.isAssignableFrom(param.getClass())) {
                continue;
            }
            return true;
        }
        return false;
    }

    public Action getAction() {
        return action;
    }

    public int getActionType() {
        return actionType;
    }

    public int getInitialPageRes() {
        return initialPageRes;
    }

    public Interaction getInteraction() {
        return interaction;
    }

    public HashMap<String, List<Object>> getParameters() {
        return parameters;
    }

    public Action getAnonymousAction() {
        return anonymousAction;
    }

    public String getReferrer() {
        return referrer;
    }

    /**
     * Fields left unset keep Java defaults, so an unset action type reads as 0, which is
     * TYPE_ACTION_LINK rather than TYPE_ACTION_UNKNOWN.
     */
    public static class Builder {
        private Action action;
        private Action anonymousAction;
        private String referrer;
        private int actionType;
        private int initialPageRes;
        private Interaction interaction;
        private final HashMap<String, List<Object>> parameters = new HashMap<>();

        private Builder() {
        }

        /**
         * The private constructor makes this the only way to obtain a Builder.
         */
        public static Builder create() {
            return new Builder();
        }

        public Builder setAction(Action action) {
            this.action = action;
            return this;
        }

        public Builder setAnonymousAction(Action anonymousAction) {
            this.anonymousAction = anonymousAction;
            return this;
        }

        public Builder setReferrer(String referrer) {
            this.referrer = referrer;
            return this;
        }

        public Builder setActionType(int actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setInitialPageRes(int initialPageRes) {
            this.initialPageRes = initialPageRes;
            return this;
        }

        public Builder setInteraction(Interaction interaction) {
            this.interaction = interaction;
            return this;
        }

        /**
         * Creates the list for a new name on first use, then appends, so repeated calls add values
         * instead of replacing them.
         */
        public Builder addParameterValue(String parameterName, Object value) {
            List<Object> params = parameters.get(parameterName);
            if (params == null) {
                params = new ArrayList<>();
                parameters.put(parameterName, params);
            }
            params.add(value);
            return this;
        }

        public Builder addParameterValues(String parameterName, Object... values) {
            // A null array adds nothing and creates no entry, but an empty array still leaves an
            // empty list under the name, for which getParam gives null and getParams an empty
            // list.
            if (values == null) {
                return this;
            }
            List<Object> params = parameters.get(parameterName);
            if (params == null) {
                params = new ArrayList<>();
                parameters.put(parameterName, params);
            }
            for (Object value : values) {
                params.add(value);
            }
            return this;
        }

        public Builder addParameterValues(String parameterName, Iterable<Object> values) {
            // Same rules as the array form: null is ignored, and an empty iterable still creates
            // the entry.
            if (values == null) {
                return this;
            }
            List<Object> params = parameters.get(parameterName);
            if (params == null) {
                params = new ArrayList<>();
                parameters.put(parameterName, params);
            }
            for (Object value : values) {
                params.add(value);
            }
            return this;
        }

        public Builder addParameterValues(Map<String, List<Object>> valueMap) {
            for (Map.Entry<String, List<Object>> entry : valueMap.entrySet()) {
                // Each List value resolves to the Iterable overload, so a null list is skipped,
                // while a null map fails with a NullPointerException at entrySet.
                addParameterValues(entry.getKey(), entry.getValue());
            }
            return this;
        }

        public PageLinkData build() {
            // Hands over the builder's own parameter map, so every object built from one builder
            // shares it and sees values added afterwards.
            return new PageLinkData(action, anonymousAction, referrer, actionType, initialPageRes, interaction, parameters);
        }
    }

    /**
     * Values stored in actionType.
     */
    public static final int TYPE_ACTION_LINK = 0;
    public static final int TYPE_ACTION_INTERACTION = 1;
    public static final int TYPE_ACTION_UNKNOWN = -1;
}
