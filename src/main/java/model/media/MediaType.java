/*
 * Media kind codes, each paired with a bit flag.
 */
package model.media;

public class MediaType {
    public static final int VIDEO = 0;
    public static final int PHOTO = 1;

    /**
     * FLAG_VIDEO is 1 and FLAG_PHOTO is 2, so a mask of 3 holds both kinds.
     */
    public static final int FLAG_VIDEO = (1 << VIDEO);
    public static final int FLAG_PHOTO = (1 << PHOTO);

    // string resource ids
    public static final int PHOTO_COLLECTION_TITLE = 2131296262;
    public static final int VIDEO_COLLECTION_TITLE = 2131296269;
}
