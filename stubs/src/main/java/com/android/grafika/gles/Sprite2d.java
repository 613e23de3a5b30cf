// Stand-in for grafika's Sprite2d (GLES helper code not served by any registry): a plain renderer
// stand-in written from the app's calls (video/Stitcher), with the members it uses plus the three
// graphics.SpriteTexture needs to make and draw one. It makes no GL calls (the JVM host has no GL).
package com.android.grafika.gles;

/**
 * A textured quad placed in clip space (-1..1): scaled, rotated (degrees) and moved to its
 * position.
 */
public class Sprite2d {
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float positionX;
    private float positionY;
    private float rotationDegrees;
    private int textureId = -1;
    private final Drawable2d drawable;

    public Sprite2d(Drawable2d drawable) {
        this.drawable = drawable;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setPosition(float positionX, float positionY) {
        this.positionX = positionX;
        this.positionY = positionY;
    }

    public void setRotation(float rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }

    public void setTexture(int textureId) {
        this.textureId = textureId;
    }

    /**
     * Draws the sprite's texture with the program, through the projection matrix.
     */
    public void draw(Texture2dProgram program, float[] projectionMatrix) {
        if (textureId < 0) {
            throw new IllegalStateException("Sprite2d has no texture");
        }
    }
}
