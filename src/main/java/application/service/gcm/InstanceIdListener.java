/*
 * Passes each instance ID token refresh to the app's update of its stored GCM ID.
 */
package application.service.gcm;

import application.Dumbstruck;

import com.google.android.gms.iid.InstanceIDListenerService;

public class InstanceIdListener extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Dumbstruck.updateGcmId();
    }
}
