/*
 * Turns app events and login data into property maps through Jackson and sends them nowhere, so
 * tracking calls can run without a tracking tool. The overloads without a screen fill in the
 * current activity label, and the Pair and object overloads build a map first; every trackEvent
 * path ends in the map overload, which adds a "screen" entry. Login converts the user and, when
 * that yields a map, passes the registration id to trackGcmId. All conversions share one mapper.
 */
package service;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import application.Dumbstruck;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import model.appevent.AppEventUser;

/**
 * An AppEventTracking implementation for debugging:
 * events are turned into property maps but not sent anywhere,
 * so the tracking calls can stay in place without a real tracking tool.
 */
public class DebugEventTracking implements AppEventTracking {

    private static final boolean VERBOSE = false;

    /**
     * Lets convertValue return a typed HashMap of String to Object instead of a raw map.
     */
    protected final TypeReference<HashMap<String, Object>> mapType = new TypeReference<HashMap<String, Object>>() {
    };
    /**
     * Serializes only public fields, drops null values, and ignores unknown properties when
     * reading.
     */
    protected ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.PUBLIC_ONLY);

    @Override
    public void trackLogin(AppEventUser user, String gcmRegId) {
        if (user != null) {
            Map<String, Object> userMap = mapper.convertValue(user, mapType);
            if (userMap != null) {
                trackGcmId(gcmRegId);
            }
        }
    }

    @Override
    public void trackLogout(AppEventUser user) {
    }

    @Override
    public void trackGcmId(String gmsRegID) {
    }

    @Override
    public void trackEvent(String eventName, Pair<String, Object>... properties) {
        trackEvent(eventName, Dumbstruck.CuurentActivityLabel(), properties);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> properties) {
        trackEvent(eventName, Dumbstruck.CuurentActivityLabel(), properties);
    }

    @Override
    public void trackEvent(String eventName, String screen, Pair<String, Object>... properties) {
        Map<String, Object> propertiesMap = new HashMap<String, Object>();
        if (properties != null) {
            for (Pair<String, Object> prop : properties) {
                // Pairs with a null key are skipped; for duplicate keys the later pair wins, so
                // ("a",1),("a",2) gives a=2.
                if (prop.first != null) {
                    propertiesMap.put(prop.first, prop.second);
                }
            }
        }
        trackEvent(eventName, screen, propertiesMap);
    }

    @Override
    public void trackEvent(String eventName, String screen, Object eventRepresentation) {
        Map<String, Object> propertiesMap = null;
        if (eventRepresentation != null) {
            try {
                propertiesMap = mapper.convertValue(eventRepresentation, mapType);
            } catch (Throwable t) {
                // A failed conversion is logged under the class's simple name and the event still
                // goes on, with a null map.
                Log.e(getClass().getSimpleName(), "Could not convert properties object to map.", t);
            }
        }
        trackEvent(eventName, screen, propertiesMap);
    }

    @Override
    public void trackEvent(String eventName, String screen, Map<String, Object> properties) {
        // A null map, for example after a failed conversion, becomes empty so the screen entry can
        // still be added.
        if (properties == null) {
            properties = new HashMap<String, Object>();
        }
        // A null or empty screen adds nothing; otherwise it replaces any property already named
        // "screen".
        if (!TextUtils.isEmpty(screen)) {
            properties.put("screen", screen);
        }
    }

    @Override
    public void flush() {
    }
}
