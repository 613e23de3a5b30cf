/*
 * Audio routing helpers on AudioManager: one detects a headset, the other sets the audio mode and
 * routes call audio to the speaker only when no headset is attached.
 */
package util;

import android.content.Context;
import android.media.AudioManager;

public class ContextUtil {

    /**
     * A null context gives false. Bluetooth SCO counts only when it is on and usable off call,
     * while A2DP or a wired headset counts on its own.
     */
    public static boolean isHeadsetConnected(Context context) {
        boolean isConnected = false;
        if (context != null) {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if ((audio.isBluetoothA2dpOn()
                    || (audio.isBluetoothScoOn()
                    && audio.isBluetoothScoAvailableOffCall()))

                    || audio.isWiredHeadsetOn()
                    ) {
                isConnected = true;
            }
        }
        return isConnected;
    }

    public static void configureAudioMode(Context context, int mode) {
        if (context != null) {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audio.setMode(mode);
            // Any mode other than in-call or in-communication turns the speakerphone off.
            audio.setSpeakerphoneOn(
                    (mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION)
                            && !isHeadsetConnected(context));
        }
    }

}
