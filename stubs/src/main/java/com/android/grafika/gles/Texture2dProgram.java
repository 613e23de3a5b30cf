// Stand-in for grafika's Texture2dProgram (GLES helper code not served by any registry): a plain
// renderer stand-in written from the app's calls (video/Trimmer), with only the members it uses.
// It makes no GL calls (the JVM host has no GL).
package com.android.grafika.gles;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A program that draws a texture of one kind, and makes texture objects of that kind.
 */
public class Texture2dProgram {
    private static final AtomicInteger sNextTextureId = new AtomicInteger(1);

    /**
     * The kind of texture: a 2D image, or an external (video decoder) texture.
     */
    public enum ProgramType {
        TEXTURE_2D, TEXTURE_EXT
    }

    private final ProgramType programType;

    public Texture2dProgram(ProgramType programType) {
        this.programType = programType;
    }

    /**
     * A new texture name, unique in this process.
     */
    public int createTextureObject() {
        return sNextTextureId.getAndIncrement();
    }

    /**
     * Releases the program. The stand-in holds no GL state, so nothing is left to delete.
     */
    public void release() {
    }
}
