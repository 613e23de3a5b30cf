/*
 * Carries one piece of captured media through editing. The immutable part is set at construction:
 * the original (a bitmap for photos, a file path for videos), the source code, and the preferred
 * thumbnail and photo sizes. The mutable generated outputs are filled in by editing code through
 * the setters and later read by ContentResult.createFromStagedContent. The shorter constructors
 * fill in default sizes, and reset() recycles and clears only the generated outputs, so a fresh
 * edit can start from the same original.
 */
package content;

import android.graphics.Bitmap;

/**
 * Contains the original acquired content as well as the generated content (if any) from modification.
 */
public class StagedContent {
    /**
     * These defaults are used only when a caller picks a constructor that omits the sizes.
     */
    public static final int DEFAULT_PREFERRED_THUMB_WIDTH = 360;
    public static final int DEFAULT_PREFERRED_THUMB_HEIGHT = 320;

    public static final int DEFAULT_PREFERRED_PHOTO_WIDTH = 640;
    public static final int DEFAULT_PREFERRED_PHOTO_HEIGHT = 568;

    /**
     * The constructor overload alone fixes this value: 1 for the Bitmap constructors and 0 for the
     * String constructors, and it never changes afterwards.
     */
    private final int mediaType;
    private final int preferredThumbWidth;
    private final int preferredThumbHeight;
    private final int preferredPhotoWidth;
    private final int preferredPhotoHeight;

    /**
     * Stored as given, with no check against any set of codes.
     */
    private final int contentSource;

    /**
     * Null for video instances, just as originalVideoPath is null for photo instances.
     */
    private final Bitmap originalPhoto;

    private final String originalVideoPath;

    /**
     * Every generated field starts out null and changes only through its setter or reset().
     */
    private Bitmap genAnnotationImage;
    private String genVideoPath;
    private Bitmap genPhoto;
    private Bitmap genThumbnail;
    private Bitmap genVideoPreview;

    public StagedContent(Bitmap originalPhoto, int contentSource){
        // For example, new StagedContent(bmp, src) chains down to thumbnail 360x320 and photo
        // 640x568.
        this(originalPhoto, contentSource, DEFAULT_PREFERRED_THUMB_WIDTH, DEFAULT_PREFERRED_THUMB_HEIGHT);
    }

    public StagedContent(Bitmap originalPhoto, int contentSource, int preferredThumbWidth, int preferredThumbHeight){
        this(originalPhoto, contentSource, preferredThumbWidth,
                preferredThumbHeight, DEFAULT_PREFERRED_PHOTO_WIDTH, DEFAULT_PREFERRED_PHOTO_HEIGHT);
    }

    public StagedContent(Bitmap originalPhoto, int contentSource, int preferredThumbWidth, int preferredThumbHeight, int preferredPhotoWidth, int preferredPhotoHeight) {
        this.originalPhoto = originalPhoto;
        this.contentSource = contentSource;
        this.mediaType = 1; // photo
        this.originalVideoPath = null;
        this.preferredThumbWidth = preferredThumbWidth;
        this.preferredThumbHeight = preferredThumbHeight;
        this.preferredPhotoWidth = preferredPhotoWidth;
        this.preferredPhotoHeight = preferredPhotoHeight;
    }

    /**
     * A literal null first argument is ambiguous between the Bitmap and String overloads and will
     * not compile without a cast.
     */
    public StagedContent(String originalVideoPath, int contentSource){
        this(originalVideoPath, contentSource, DEFAULT_PREFERRED_THUMB_WIDTH, DEFAULT_PREFERRED_THUMB_HEIGHT);
    }

    public StagedContent(String originalVideoPath, int contentSource, int preferredThumbWidth, int preferredThumbHeight) {
        this(originalVideoPath, contentSource, preferredThumbWidth,
                preferredThumbHeight, DEFAULT_PREFERRED_PHOTO_WIDTH, DEFAULT_PREFERRED_PHOTO_HEIGHT);
    }

    public StagedContent(String originalVideoPath, int contentSource, int preferredThumbWidth, int preferredThumbHeight, int preferredPhotoWidth, int preferredPhotoHeight) {
        this.originalVideoPath = originalVideoPath;
        this.contentSource = contentSource;
        this.mediaType = 0; // video
        this.originalPhoto = null;
        this.preferredThumbWidth = preferredThumbWidth;
        this.preferredThumbHeight = preferredThumbHeight;
        this.preferredPhotoWidth = preferredPhotoWidth;
        this.preferredPhotoHeight = preferredPhotoHeight;
    }

    /**
     * Only the generated video path reference is cleared, and no file is touched. Each generated
     * bitmap is recycled unless it already has been, then nulled, so references obtained earlier
     * from the getters become unusable for drawing or compressing. The original photo is never
     * recycled here, and a second call does nothing because every field is already null.
     */
    public void reset() {
        this.genVideoPath = null;

        if (genPhoto != null) {
            if (!genPhoto.isRecycled()) {
                genPhoto.recycle();
            }

            genPhoto = null;
        }

        if (genAnnotationImage != null) {
            if (!genAnnotationImage.isRecycled()) {
                genAnnotationImage.recycle();
            }

            genAnnotationImage = null;
        }

        if (genThumbnail != null) {
            if (!genThumbnail.isRecycled()) {
                genThumbnail.recycle();
            }

            genThumbnail = null;
        }

        if (genVideoPreview != null) {
            if (!genVideoPreview.isRecycled()) {
                genVideoPreview.recycle();
            }

            genVideoPreview = null;
        }
    }

    public int getMediaType(){
        return mediaType;
    }

    public int getContentSource() {
        return contentSource;
    }

    public String getOriginalVideoPath() {
        return originalVideoPath;
    }

    public Bitmap getOriginalPhoto() {
        return originalPhoto;
    }

    public Bitmap getGenPhoto() {
        return genPhoto;
    }

    /**
     * The setters replace references without recycling the previous bitmap, and reset() is the
     * only place in this class that recycles anything.
     */
    public void setGenPhoto(Bitmap genPhoto) {
        this.genPhoto = genPhoto;
    }

    public Bitmap getGenAnnotationImage() {
        return genAnnotationImage;
    }

    public void setGenAnnotationImage(Bitmap genAnnotationImage) {
        this.genAnnotationImage = genAnnotationImage;
    }

    public String getGenVideoPath() {
        return genVideoPath;
    }

    public void setGenVideoPath(String genVideoPath) {
        this.genVideoPath = genVideoPath;
    }

    public Bitmap getGenThumbnail() {
        return genThumbnail;
    }

    public void setGenThumbnail(Bitmap genThumbnail) {
        this.genThumbnail = genThumbnail;
    }

    public Bitmap getGenVideoPreview() {
        return genVideoPreview;
    }

    public void setGenVideoPreview(Bitmap genVideoPreview) {
        this.genVideoPreview = genVideoPreview;
    }

    /**
     * These return construction-time values, and nothing in this class scales bitmaps to them.
     */
    public int getPreferredPhotoWidth(){
        return preferredPhotoWidth;
    }

    public int getPreferredPhotoHeight(){
        return preferredPhotoHeight;
    }

    public int getPreferredThumbWidth(){
        return preferredThumbWidth;
    }

    public int getPreferredThumbHeight(){
        return preferredThumbHeight;
    }
}
