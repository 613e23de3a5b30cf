// Stand-in for grafika's Drawable2d (GLES helper code not served by any registry): a plain renderer
// stand-in with the members graphics.SpriteTexture uses. It holds the shape's coordinates only; it
// makes no GL calls (the JVM host has no GL).
package com.android.grafika.gles;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A shape to draw: its vertices and texture coordinates, as float buffers.
 */
public class Drawable2d {

    public enum Prefab {
        FULL_RECTANGLE
    }

    // bottom left, bottom right, top left, top right
    private static final float[] FULL_RECTANGLE_TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final FloatBuffer texCoords;

    public Drawable2d(Prefab shape) {
        texCoords = ByteBuffer.allocateDirect(FULL_RECTANGLE_TEX_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoords.put(FULL_RECTANGLE_TEX_COORDS).position(0);
    }

    public FloatBuffer getTexCoordArray() {
        return texCoords;
    }
}
