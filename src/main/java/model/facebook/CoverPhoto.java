/*
 * Plain holder for a cover photo's id, source and float offsets.
 */
package model.facebook;

public class CoverPhoto {
    public String id;
    public String source;
    public float offsetX;
    public float offsetY;
}
