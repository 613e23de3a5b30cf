/*
 * Two integer stream identifiers used as plain codes.
 */
package model.media;

public class Stream {
    public static final int STREAM_DEFAULT = 0; // indicate default, unspecified
    public static final int STREAM_VOICE_CALL = 1;
}
