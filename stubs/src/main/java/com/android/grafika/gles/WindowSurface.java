// Stand-in for grafika's WindowSurface (GLES helper code not served by any registry): a plain
// renderer stand-in written from the app's calls (video/Stitcher, video/Trimmer), with only the
// members they use. It makes no EGL calls (the JVM host has no GL).
package com.android.grafika.gles;

import android.view.Surface;

/**
 * A render target over a Surface, such as a video encoder's input surface. It keeps the
 * presentation time of the frame being drawn and counts the frames submitted with swapBuffers.
 */
public class WindowSurface {
    private final EglCore eglCore;
    private Surface surface;
    private final boolean releaseSurface;
    private long presentationTimeNs;
    private int framesSwapped;

    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        if (surface == null) {
            throw new IllegalArgumentException("surface is null");
        }
        eglCore.checkNotReleased();
        this.eglCore = eglCore;
        this.surface = surface;
        this.releaseSurface = releaseSurface;
    }

    public void makeCurrent() {
        if (surface == null) {
            throw new IllegalStateException("WindowSurface has been released");
        }
        eglCore.makeCurrent(this);
    }

    public void setPresentationTime(long nsecs) {
        presentationTimeNs = nsecs;
    }

    /**
     * Submits the drawn frame; false if this surface is not current or has been released.
     */
    public boolean swapBuffers() {
        if (surface == null || !eglCore.isCurrent(this)) {
            return false;
        }
        framesSwapped++;
        return true;
    }

    /**
     * Releases the surface too if this WindowSurface was made to own it.
     */
    public void release() {
        if (surface != null && releaseSurface) {
            surface.release();
        }
        surface = null;
    }
}
