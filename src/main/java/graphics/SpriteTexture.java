package graphics;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.android.grafika.gles.Drawable2d;
import com.android.grafika.gles.Sprite2d;
import com.android.grafika.gles.Texture2dProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A texture and the sprite that shows it. The sprite is a full-screen rectangle in clip space
 * (-1..1), so scale 1 spans the whole output; place it through getSprite(). Only the part of the
 * texture inside the crop rectangle (0..1, top-down like the image) is shown. Must be created and
 * drawn with the EGL context current.
 */
public class SpriteTexture {

    private static final float[] IDENTITY_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    private final int textureId;
    private final Sprite2d sprite;
    private final Texture2dProgram program;

    private SpriteTexture(int textureId, Texture2dProgram.ProgramType programType, RectF texCrop) {
        this.textureId = textureId;
        program = new Texture2dProgram(programType);
        sprite = new Sprite2d(new CroppedRectangle(texCrop));
        sprite.setTexture(textureId);
    }

    /**
     * Uploads the whole bitmap to a new 2D texture.
     */
    public static SpriteTexture create(Bitmap bitmap) {
        return create(bitmap, new RectF(0f, 0f, 1f, 1f));
    }

    public static SpriteTexture create(Bitmap bitmap, RectF texCrop) {
        int textureId = createTexture(GLES20.GL_TEXTURE_2D);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return new SpriteTexture(textureId, Texture2dProgram.ProgramType.TEXTURE_2D, texCrop);
    }

    /**
     * Makes an external (OES) texture, for a SurfaceTexture that a decoder renders into.
     */
    public static SpriteTexture createExt(RectF texCrop) {
        int textureId = createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        return new SpriteTexture(textureId, Texture2dProgram.ProgramType.TEXTURE_EXT, texCrop);
    }

    private static int createTexture(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(target, textures[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    public int getTextureId() {
        return textureId;
    }

    public Sprite2d getSprite() {
        return sprite;
    }

    /**
     * Draws the sprite into the current EGL surface.
     */
    public void draw() {
        sprite.draw(program, IDENTITY_MATRIX);
    }

    /**
     * Deletes the texture and the program. Call with the EGL context current; the sprite texture
     * must not be drawn afterwards.
     */
    public void release() {
        program.release();
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }

    /**
     * The full-screen rectangle with texture coordinates limited to the crop. Texture rows run
     * top-down like the image, so the top of the crop goes to the top of the rectangle.
     */
    private static class CroppedRectangle extends Drawable2d {
        private final FloatBuffer texCoords;

        CroppedRectangle(RectF crop) {
            super(Drawable2d.Prefab.FULL_RECTANGLE);

            // vertex order: bottom left, bottom right, top left, top right
            float[] coords = {
                    crop.left, crop.bottom,
                    crop.right, crop.bottom,
                    crop.left, crop.top,
                    crop.right, crop.top
            };
            texCoords = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            texCoords.put(coords).position(0);
        }

        @Override
        public FloatBuffer getTexCoordArray() {
            return texCoords;
        }
    }
}
