/*
 * Searches for the first AudioRecord configuration the device accepts, trying audio source, sample
 * rate, sample format and channel layout in preference order, with the source as the outermost
 * loop. Each candidate gets the platform minimum buffer size. A record that reaches the
 * initialized state is returned with a noise suppressor enabled on its session when the device
 * offers one. Records that fail to initialize are released before the next try, and null is
 * returned once every combination has failed.
 */
package util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.media.audiofx.NoiseSuppressor;
import android.util.Log;

public class AudioRecordUtil {

    private static final String Tag = "AudioRecordUtil";

    // Preferral sample rates, best to worst.
    public static final int[] DEFAULT_SAMPLE_RATE_PREFERENCE = new int[] {16000, 44100, 48000, 22050, 8000};

    // Preferral audio source, most tailored to VOIP best to worst.
    public static final int[] DEFAULT_AUDIO_SOURCE_PREFERENCE = new int[] {AudioSource.DEFAULT};
    /**
     * VOICE_COMMUNICATION is tried before DEFAULT, so callers wanting voice-processed input fall
     * back to the plain source only if it fails.
     */
    public static final int[] DEFAULT_AUDIO_SOURCE_AEC_PREFERENCE = new int[] {AudioSource.VOICE_COMMUNICATION, AudioSource.DEFAULT};

    // Preferral audio format, best to worst.
    public static final short[] DEFAULT_AUDIO_FORMAT_PREFERENCE = new short[] {
            AudioFormat.ENCODING_PCM_16BIT,
            AudioFormat.ENCODING_PCM_8BIT
    };

    // Preferral channel config.
    public static final short[] DEFAULT_CHANNEL_CONFIG_PREFERENCE = new short[] {
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.CHANNEL_IN_STEREO
    };

    /**
     * Null or empty arrays fall back to the defaults; a missing source list falls back to the AEC
     * list, not DEFAULT_AUDIO_SOURCE_PREFERENCE.
     */
    public static AudioRecord findAudioRecord(int[] sampleRatePreference, int[] audioSourcePreference, short[] audioFormatPreference, short[] channelConfigPreference) {
        // Init sampling defaults
        if (sampleRatePreference == null || sampleRatePreference.length == 0) {
            sampleRatePreference = DEFAULT_SAMPLE_RATE_PREFERENCE;
        }
        if (audioSourcePreference == null || audioSourcePreference.length == 0) {
            audioSourcePreference = DEFAULT_AUDIO_SOURCE_AEC_PREFERENCE;
        }
        if (audioFormatPreference == null || audioFormatPreference.length == 0) {
            audioFormatPreference = DEFAULT_AUDIO_FORMAT_PREFERENCE;
        }
        if (channelConfigPreference == null || channelConfigPreference.length == 0) {
            channelConfigPreference = DEFAULT_CHANNEL_CONFIG_PREFERENCE;
        }

        // Find workable AudioRecord settings
        AudioRecord audioRecord = null;
        // With all defaults the search makes at most 2 sources × 5 rates × 2 formats × 2 channels
        // = 40 attempts. It starts with VOICE_COMMUNICATION, 16000 Hz, 16-bit, mono, then tries
        // stereo at the same rate and format.
        for (int audioSource : audioSourcePreference) {
            for (int sampleRate : sampleRatePreference) {
                for (short audioFormat : audioFormatPreference) {
                    for (short channelConfig : channelConfigPreference) {
                        try {
                            Log.d(Tag, "Attempting rate " + sampleRate + "Hz, bits: " + audioFormat + ", channel: "
                                    + channelConfig);

                            int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
                            // Only ERROR_BAD_VALUE is screened here; any other failure that
                            // throws, including one from the constructor, is caught below and the
                            // search moves to the next combination.
                            if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                                audioRecord = new AudioRecord(
                                        audioSource,
                                        sampleRate,
                                        channelConfig,
                                        audioFormat,
                                        bufferSize
                                );
                                // A constructed record is usable only in STATE_INITIALIZED;
                                // otherwise it is released at once so its native resources are
                                // freed before the next combination.
                                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                                    NoiseSuppressor noiseSuppressor = null;
                                    // The suppressor is attached to this record's audio session;
                                    // its absence is only logged and does not reject the
                                    // configuration.
                                    if (NoiseSuppressor.isAvailable()) {
                                        noiseSuppressor = NoiseSuppressor.create(audioRecord.getAudioSessionId());
                                    }
                                    if (noiseSuppressor != null) {
                                        noiseSuppressor.setEnabled(true);
                                        Log.d(Tag, "NoiseSuppressor is supported");
                                    }
                                    else {
                                        Log.d(Tag, "NoiseSuppressor is not supported");
                                    }
                                    return audioRecord;
                                }
                                audioRecord.release();
                            }
                        } catch (Exception e) {
                            Log.e(Tag, sampleRate + "Exception, keep trying.", e);
                        }
                    }
                }
            }
        }
        // If we reached here, then we could not initialize AudioRecord at any
        // of the sampling parameters found in the loops above.
        return null;
    }

    /**
     * Uses all defaults, which means the AEC-first source list, the same sources as
     * findAudioRecord(true).
     */
    public static AudioRecord findAudioRecord() {
        return findAudioRecord(null, null, null, null);
    }

    /**
     * False restricts the source to DEFAULT only; rates, formats and channels still use the
     * defaults.
     */
    public static AudioRecord findAudioRecord(boolean aecPreferred) {
        int[] preferredAudioSources = aecPreferred ? DEFAULT_AUDIO_SOURCE_AEC_PREFERENCE : DEFAULT_AUDIO_SOURCE_PREFERENCE;
        return findAudioRecord(null, preferredAudioSources, null, null);
    }

}
