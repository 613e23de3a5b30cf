/*
 * Shared storage folder prefixes and MIME types for uploads; thumbnails and reaction videos share
 * one prefix.
 */
package service;

public class Upload {

    public static final String CONTENT_PATH = "message-content/";
    public static final String REACTION_THUMB_PATH = "reaction-videos/";
    public static final String REACTION_VIDEO_PATH = "reaction-videos/";

    public static final String CONTENT_TYPE_PNG = "image/png";
    public static final String CONTENT_TYPE_JPEG = "image/jpeg";
    public static final String CONTENT_TYPE_MP4 = "video/mp4";
}
