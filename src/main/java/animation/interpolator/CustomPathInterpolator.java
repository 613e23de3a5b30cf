package animation.interpolator;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Interpolator;

/**
 * Interpolates along a path from (0, 0) whose x runs from 0 to 1 and never goes back. Unlike the
 * platform PathInterpolator, the path need not end at (1, 1): y may go past 1 or end anywhere.
 */
public class CustomPathInterpolator implements Interpolator {

    // the distance along the path between two samples
    private static final float PRECISION = 0.002f;

    private final float[] xs;
    private final float[] ys;

    public CustomPathInterpolator(Path path) {
        PathMeasure measure = new PathMeasure(path, false);
        float length = measure.getLength();
        int count = Math.max(2, (int) (length / PRECISION) + 1);

        xs = new float[count];
        ys = new float[count];

        float[] pos = new float[2];
        for (int i = 0; i < count; i++) {
            measure.getPosTan(length * i / (count - 1), pos, null);
            xs[i] = pos[0];
            ys[i] = pos[1];
        }
    }

    /**
     * The path's y where its x equals t, linearly between the two nearest samples. t outside the
     * path's x range gives the y of the nearer end.
     */
    @Override
    public float getInterpolation(float t) {
        if (t <= xs[0]) {
            return ys[0];
        }
        if (t >= xs[xs.length - 1]) {
            return ys[ys.length - 1];
        }

        // binary search for the last sample at or before t
        int low = 0;
        int high = xs.length - 1;
        while (high - low > 1) {
            int mid = (low + high) / 2;
            if (t < xs[mid]) {
                high = mid;
            } else {
                low = mid;
            }
        }

        float xRange = xs[high] - xs[low];
        if (xRange == 0) {
            return ys[low];
        }

        float fraction = (t - xs[low]) / xRange;
        return ys[low] + fraction * (ys[high] - ys[low]);
    }
}
