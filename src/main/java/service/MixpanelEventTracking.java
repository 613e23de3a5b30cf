package service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import application.Dumbstruck;

import com.mixpanel.android.mpmetrics.MPConfig;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import model.appevent.AppEventUser;

/**
 * The AppEventTracking that sends to Mixpanel the property maps DebugEventTracking makes; login
 * identifies the user and sets the people profile, the GCM id becomes the profile's push
 * registration id, and logout resets the identity.
 * <p>
 * Mixpanel sends to its own servers unless the system property dumbstruck.mixpanel.url is set:
 * then its track, engage and decide requests go to that base url (for example
 * http://127.0.0.1:8080/mixpanel/track?ip=1) and the visual editor is off.
 */
public class MixpanelEventTracking extends DebugEventTracking {
    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
    public static final String MIXPANEL_URL_PROPERTY = "dumbstruck.mixpanel.url";

    private final MixpanelAPI mixpanel;

    public MixpanelEventTracking() {
        Context context = Dumbstruck.Current();
        String url = System.getProperty(MIXPANEL_URL_PROPERTY);
        if (!TextUtils.isEmpty(url)) {
            configureEndpoints(context, url);
        }
        mixpanel = MixpanelAPI.getInstance(context, MIXPANEL_TOKEN);
    }

    /**
     * Mixpanel reads its endpoints once, from the application's meta-data, into its MPConfig
     * instance. That instance is made here first, from the meta-data with the endpoints put under
     * the base url.
     */
    protected void configureEndpoints(Context context, String url) {
        try {
            Bundle metaData = new Bundle();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                metaData.putAll(info.metaData);
            }
            metaData.putString("com.mixpanel.android.MPConfig.EventsEndpoint", url + "/track?ip=1");
            metaData.putString("com.mixpanel.android.MPConfig.EventsFallbackEndpoint", url + "/track?ip=1");
            metaData.putString("com.mixpanel.android.MPConfig.PeopleEndpoint", url + "/engage");
            metaData.putString("com.mixpanel.android.MPConfig.PeopleFallbackEndpoint", url + "/engage");
            metaData.putString("com.mixpanel.android.MPConfig.DecideEndpoint", url + "/decide");
            metaData.putString("com.mixpanel.android.MPConfig.DecideFallbackEndpoint", url + "/decide");
            metaData.putString("com.mixpanel.android.MPConfig.EditorUrl", url.replaceFirst("^http", "ws") + "/connect/");
            metaData.putBoolean("com.mixpanel.android.MPConfig.DisableViewCrawler", true);

            Constructor<MPConfig> constructor = MPConfig.class.getDeclaredConstructor(Bundle.class, Context.class);
            constructor.setAccessible(true);
            MPConfig config = constructor.newInstance(metaData, context.getApplicationContext());

            Field instance = MPConfig.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, config);
        } catch (Exception e) {
            // Without its own config Mixpanel would send to its servers, so this is not ignored.
            throw new RuntimeException("Could not point Mixpanel at " + url, e);
        }
    }

    @Override
    public void trackLogin(AppEventUser user, String gcmRegId) {
        if (user != null) {
            Map<String, Object> userMap = mapper.convertValue(user, mapType);
            if (userMap != null) {
                if (!TextUtils.isEmpty(user.id)) {
                    mixpanel.identify(user.id);
                    mixpanel.getPeople().identify(user.id);
                }

                // Mixpanel shows these reserved properties on the people profile.
                if (user.name != null) userMap.put("$name", user.name);
                if (user.email != null) userMap.put("$email", user.email);
                if (user.phone != null) userMap.put("$phone", user.phone);
                if (user.username != null) userMap.put("$username", user.username);
                mixpanel.getPeople().setMap(userMap);

                trackGcmId(gcmRegId);
            }
        }
    }

    @Override
    public void trackLogout(AppEventUser user) {
        mixpanel.reset();
    }

    @Override
    public void trackGcmId(String gmsRegID) {
        if (!TextUtils.isEmpty(gmsRegID)) {
            mixpanel.getPeople().setPushRegistrationId(gmsRegID);
        }
    }

    /**
     * DebugEventTracking turns every form into this one, with the screen in the map.
     */
    @Override
    public void trackEvent(String eventName, String screen, Map<String, Object> properties) {
        if (properties == null) {
            properties = new HashMap<String, Object>();
        }
        super.trackEvent(eventName, screen, properties);
        mixpanel.trackMap(eventName, properties);
    }

    @Override
    public void flush() {
        mixpanel.flush();
    }
}
