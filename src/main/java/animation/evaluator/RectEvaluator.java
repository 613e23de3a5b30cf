/*
 * TypeEvaluator for Rect that interpolates the center and the size with IntEvaluator and then
 * rebuilds the edges, so the rectangle resizes around a moving center.
 */
package animation.evaluator;

import android.animation.IntEvaluator;
import android.animation.TypeEvaluator;
import android.graphics.Rect;

public class RectEvaluator implements TypeEvaluator<Rect> {
    private IntEvaluator coordEvaluator = new IntEvaluator();
    @Override
    public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
        int cX = coordEvaluator.evaluate(fraction, startValue.centerX(), endValue.centerX());
        int cY = coordEvaluator.evaluate(fraction, startValue.centerY(), endValue.centerY());
        int width = coordEvaluator.evaluate(fraction, startValue.width(), endValue.width());
        int height = coordEvaluator.evaluate(fraction, startValue.height(), endValue.height());
        // Integer halving puts an odd extra pixel on the right or bottom. For example, center 10
        // and width 5 give left 8 and right 13.
        int left = cX - width / 2;
        int top = cY - height / 2;
        int right = left + width;
        int bottom = top + height;
        return new Rect(left, top, right, bottom);
    }
}
