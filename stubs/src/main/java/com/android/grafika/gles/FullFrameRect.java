// Stand-in for grafika's FullFrameRect (GLES helper code not served by any registry): a plain
// renderer stand-in written from the app's calls (video/Trimmer), with only the members it uses. It
// makes no GL calls (the JVM host has no GL).
package com.android.grafika.gles;

/**
 * Draws a texture over the whole viewport with its program.
 */
public class FullFrameRect {
    private final Texture2dProgram program;

    public FullFrameRect(Texture2dProgram program) {
        this.program = program;
    }

    public int createTextureObject() {
        return program.createTextureObject();
    }

    /**
     * Draws the texture, its coordinates transformed by texMatrix (a 4x4 matrix).
     */
    public void drawFrame(int textureId, float[] texMatrix) {
        if (texMatrix == null || texMatrix.length < 16) {
            throw new IllegalArgumentException("texMatrix must be a 4x4 matrix");
        }
    }

    /**
     * Releases the program too when doEglCleanup is set (its EGL context being current).
     */
    public void release(boolean doEglCleanup) {
        if (doEglCleanup) {
            program.release();
        }
    }
}
