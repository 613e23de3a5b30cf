/*
 * TypeEvaluator for util.PointF that interpolates x and y separately with an Android
 * FloatEvaluator and returns a new point on each call.
 */
package animation.evaluator;

import android.animation.FloatEvaluator;
import android.animation.TypeEvaluator;

import util.PointF;

public class PointFEvaluator implements TypeEvaluator<PointF> {
    private FloatEvaluator coordEvaluator = new FloatEvaluator();

    @Override
    public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
        float x = coordEvaluator.evaluate(fraction, startValue.x, endValue.x);
        float y = coordEvaluator.evaluate(fraction, startValue.y, endValue.y);
        return new PointF(x, y);
    }
}
