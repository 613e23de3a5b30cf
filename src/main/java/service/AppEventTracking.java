package service;

import android.util.Pair;

import java.util.Map;

import model.appevent.AppEventUser;

/**
 * App event tracking. Events are named, carry a property map and the screen they happened on;
 * the forms without a screen use the current activity's label.
 */
public interface AppEventTracking {

    void trackLogin(AppEventUser user, String gcmRegId);

    void trackLogout(AppEventUser user);

    void trackGcmId(String gmsRegID);

    void trackEvent(String eventName, Pair<String, Object>... properties);

    void trackEvent(String eventName, Map<String, Object> properties);

    void trackEvent(String eventName, String screen, Pair<String, Object>... properties);

    /**
     * The object's public fields become the event's properties.
     */
    void trackEvent(String eventName, String screen, Object eventRepresentation);

    void trackEvent(String eventName, String screen, Map<String, Object> properties);

    void flush();
}
