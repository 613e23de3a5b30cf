// Stand-in for Google Play services' InstanceIDListenerService (not served by any registry): written
// from the app's calls (application/service/gcm/InstanceIdListener), with only the members it uses.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the service told that the instance's tokens must be fetched again. Starting it with the
 * action com.google.android.gms.iid.InstanceID runs onTokenRefresh.
 */
public class InstanceIDListenerService extends Service {
    static final String ACTION_INSTANCE_ID = "com.google.android.gms.iid.InstanceID";

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null && ACTION_INSTANCE_ID.equals(intent.getAction())) {
                onTokenRefresh();
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
