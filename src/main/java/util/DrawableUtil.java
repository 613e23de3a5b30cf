/*
 * Helpers for drawables. On API levels below 21, fixColorDrawable walks a drawable tree and swaps
 * each plain ColorDrawable for a ColorFilterColorDrawable of the same color. It reaches container
 * children by reflection and layers through the public LayerDrawable API. The other methods
 * support level animation: the has... checks recurse through layers to find rotate or scale
 * drawables, createLevelAnimator uses hasScaleLayer to choose its repeat mode, and
 * getIndeterminateDuration reads the platform progress bar duration from the theme.
 */
package util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Build;
import android.view.animation.LinearInterpolator;

import drawable.ColorFilterColorDrawable;
import drawable.LevelProperty;

import java.lang.reflect.Field;

public class DrawableUtil {
    /**
     * When d itself is a ColorDrawable a new object is returned, while containers and layer
     * drawables have their children swapped in place and the same d comes back, so callers must
     * use the return value. On API 21 and above, or for any other type, d is returned unchanged.
     */
    public static Drawable fixColorDrawable(Drawable d) {
        if (Build.VERSION.SDK_INT < 21) {
            if(d instanceof ColorDrawable) {
                ColorDrawable colorDrawable = (ColorDrawable)d;
                int color = colorDrawable.getColor();

                d = new ColorFilterColorDrawable(color);
            }
            else if (d instanceof DrawableContainer) {
                DrawableContainer dContainer = (DrawableContainer) d;
                DrawableContainer.DrawableContainerState state;
                try {
                    // The child array is private, so it is reached through the container state
                    // object, and writing into that array replaces children without rebuilding the
                    // container. A reflection failure is only printed and d is still returned.
                    Field f = DrawableContainer.class.getDeclaredField("mDrawableContainerState");
                    f.setAccessible(true);
                    state = (DrawableContainer.DrawableContainerState) f.get(dContainer);
                    Field df = DrawableContainer.DrawableContainerState.class.getDeclaredField("mDrawables");
                    df.setAccessible(true);
                    Drawable[] drawables = (Drawable[])df.get(state);
                    if (drawables != null) {
                        for (int i = 0; i < drawables.length; i++) {
                            drawables[i] = fixColorDrawable(drawables[i]);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if(d instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable)d;

                for (int i = 0; i < layerDrawable.getNumberOfLayers(); i++) {
                    Drawable layer = layerDrawable.getDrawable(i);
                    Drawable fixed = DrawableUtil.fixColorDrawable(layer);

                    // setDrawableByLayerId replaces the first layer carrying the given id, so
                    // repeated or default ids could hit another layer. Giving layer i a temporary
                    // id that no other layer uses targets it exactly, and its original id is put
                    // back afterwards.
                    if (fixed != layer) {
                        int id = layerDrawable.getId(i);
                        layerDrawable.setId(i, unusedLayerId(layerDrawable));
                        layerDrawable.setDrawableByLayerId(layerDrawable.getId(i), fixed);
                        layerDrawable.setId(i, id);
                    }
                }
            }
        }
        return d;
    }

    /**
     * Finds the smallest id, counting up from Integer.MIN_VALUE, that no layer uses. Each
     * collision bumps the candidate and restarts the scan from layer 0, because j = -1 becomes 0
     * after the loop increment. For layer ids {MIN_VALUE, MIN_VALUE + 1, 7} the result is
     * MIN_VALUE + 2.
     */
    private static int unusedLayerId(LayerDrawable layerDrawable) {
        int id = Integer.MIN_VALUE;
        for (int j = 0; j < layerDrawable.getNumberOfLayers(); j++) {
            if (layerDrawable.getId(j) == id) {
                id++;
                j = -1;
            }
        }
        return id;
    }

    /**
     * True when d or any nested layer is a RotateDrawable or ScaleDrawable, the types whose
     * drawing follows the drawable level. Any other type, including null, gives false.
     */
    public static boolean isLevelAnimatable(Drawable d) {
        // Check to see if the drawable is level changeable.
        if (d instanceof RotateDrawable || d instanceof ScaleDrawable) {
            return true;
        }
        if (d instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable)d;
            for (int i = 0; i < layerDrawable.getNumberOfLayers(); i++) {
                if (DrawableUtil.isLevelAnimatable(layerDrawable.getDrawable(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasRotateLayer(Drawable d) {
        // Check to see if the drawable, or any of its layers, is a rotate drawable.
        if (d instanceof RotateDrawable) {
            return true;
        }
        if (d instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable)d;
            for (int i = 0; i < layerDrawable.getNumberOfLayers(); i++) {
                if (DrawableUtil.hasRotateLayer(layerDrawable.getDrawable(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasScaleLayer(Drawable d) {
        // Check to see if the drawable, or any of its layers, is a scale drawable.
        if (d instanceof ScaleDrawable) {
            return true;
        }
        if (d instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable)d;
            for (int i = 0; i < layerDrawable.getNumberOfLayers(); i++) {
                if (DrawableUtil.hasScaleLayer(layerDrawable.getDrawable(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null for a null drawable. The animator sweeps the LevelProperty value from 0 to
     * 10000, the full level range, with no end. If a scale layer appears anywhere in the tree it
     * plays back and forth, so the scale grows and then shrinks; otherwise it restarts at 0, so a
     * rotation keeps turning one way. The animator is not started here.
     */
    public static Animator createLevelAnimator(Drawable d, int duration) {
        ObjectAnimator objectAnimator = null;
        if (d != null) {
            objectAnimator = ObjectAnimator.ofInt(d, new LevelProperty(), 0, 10000);
            objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            if (DrawableUtil.hasScaleLayer(d)) {
                objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            } else {
                objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
            }
            objectAnimator.setDuration(duration);
            objectAnimator.setInterpolator(new LinearInterpolator());
        }
        return objectAnimator;
    }

    /**
     * Reads android:indeterminateDuration as resolved through the theme's progressBarStyle default
     * style, falling back to 4000 when the attribute is absent. The TypedArray is recycled before
     * returning, so only the copied int is used afterwards.
     */
    public static int getIndeterminateDuration(Context context) {
        int[] attrs = {android.R.attr.indeterminateDuration};

        TypedArray typedArray = context.obtainStyledAttributes(null, attrs, android.R.attr.progressBarStyle, 0);
        int duration = typedArray.getInt(0, 4000);
        typedArray.recycle();

        return duration;
    }
}
