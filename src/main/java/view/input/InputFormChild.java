package view.input;

import android.graphics.RectF;

/**
 * Interface to implement when a view wants to be a child of an {@link InputFormContainer}
 */
public interface InputFormChild {
    /**
     * Define the rectangle to pan down to close the form
     *
     * @return  The given pan rectangle
     */
    RectF getClosePanRect();

    /**
     * Define the rectangle to tap down to close the form
     *
     * @return  The given tap rectangle
     */
    RectF getCloseTapRect();
}
