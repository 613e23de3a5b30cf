package model.cache;

/**
 * A class for holding the names of our default cache stores in Dumbstruck
 */
public class CacheStoreName {

    /**
     * Store names are plain lowercase strings; changing one points code at a different store.
     */
    public static final String
            CONTENT_IMAGES = "content_images",
            CONTENT_THUMBS = "content_thumbs",
            CONTENT_ANNOTATIONS = "content_annotations",
            CONTENT_VIDEOS = "content_videos",
            REACTION_THUMBS = "reaction_thumbs",
            REACTION_VIDEOS = "reaction_videos",
            PROFILE_IMAGES = "profile_images",
            PROFILE_THUMBS = "profile_thumbs";

}
