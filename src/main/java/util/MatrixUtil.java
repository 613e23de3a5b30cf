package util;

import android.opengl.Matrix;

/**
 * 4x4 GL texture matrices, column-major, acting on texture coordinates in 0..1.
 */
public class MatrixUtil {

    /**
     * Turns the texture 180 degrees about its horizontal centre line, so v becomes 1 - v. This is
     * the transform a decoder's SurfaceTexture usually reports.
     */
    public static final float[] MATRIX_180 = {
            1, 0, 0, 0,
            0, -1, 0, 0,
            0, 0, -1, 0,
            0, 1, 0, 1
    };

    /**
     * Returns a new matrix: m after a rotation by degrees about the texture centre.
     */
    public static float[] rotate(float[] m, int degrees) {
        float[] result = m.clone();
        Matrix.translateM(result, 0, 0.5f, 0.5f, 0);
        Matrix.rotateM(result, 0, degrees, 0, 0, 1);
        Matrix.translateM(result, 0, -0.5f, -0.5f, 0);
        return result;
    }
}
