// Stand-in for grafika's EglCore (GLES helper code not served by any registry): a plain renderer
// stand-in written from the app's calls (video/Stitcher, video/Trimmer), with only the members they
// use. It makes no EGL calls (the JVM host has no GL); it keeps the state the calls change.
package com.android.grafika.gles;

import android.opengl.EGLContext;

/**
 * The rendering context the app's encoder surfaces draw through: which surface is current, and
 * whether it has been released.
 */
public final class EglCore {
    /** The context must be able to feed a video encoder. */
    public static final int FLAG_RECORDABLE = 0x01;

    private final int flags;
    private WindowSurface currentSurface;
    private boolean released;

    public EglCore(EGLContext sharedContext, int flags) {
        this.flags = flags;
    }

    synchronized void makeCurrent(WindowSurface surface) {
        checkNotReleased();
        currentSurface = surface;
    }

    synchronized boolean isCurrent(WindowSurface surface) {
        return !released && currentSurface == surface;
    }

    synchronized void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("EglCore has been released");
        }
    }

    public synchronized void release() {
        released = true;
        currentSurface = null;
    }
}
