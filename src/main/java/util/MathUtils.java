package util;

import android.graphics.Rect;

public class MathUtils {
    public static final double PI_2 = Math.PI * 0.5;

    MathUtils() {
    }

    /**
     * Constrains a number between min and max.
     *
     * @param amount The value to constrain
     * @param low    Minimum limit
     * @param high   Maximum limit
     * @return The constrained value
     */
    public static int constrain(int amount, int low, int high) {
        // low is tested first, so when low > high any amount below low returns low.
        return amount < low ? low : (amount > high ? high : amount);
    }

    /**
     * Constrains a number between min and max.
     *
     * @param amount The value to constrain
     * @param low    Minimum limit
     * @param high   Maximum limit
     * @return The constrained value
     */
    public static float constrain(float amount, float low, float high) {
        // A NaN amount fails both tests and is returned as NaN.
        return amount < low ? low : (amount > high ? high : amount);
    }

    /**
     * Calculates the nearest power of two to the incoming number.
     *
     * @param number The number to check
     * @return The nearest power of two number
     */
    public static int nearestPowerOfTwo(int number) {
        // Ties round up: 48 lies 16 from both 32 and 64, so it gives 64, while 40 gives 32. Zero
        // and negative input return 0. Inputs that round up past 2^30 overflow to
        // Integer.MIN_VALUE.
        final int hob1 = Integer.highestOneBit(number);
        final int hob2 = hob1 * 2;
        return (number - hob1) >= (hob2 - number) ? hob2 : hob1;
    }

    /**
     * Convert an angle in radians to degrees.
     *
     * @param theta The radian angle
     * @return The angle in degrees
     */
    public static double radianToDegree(double theta) {
        return theta * (180.0 / Math.PI);
    }

    /**
     * Convert an angle in degrees to radians.
     *
     * @param angle The angle in degrees
     * @return The angle in radians
     */
    public static double degreeToRadian(double angle) {
        return Math.PI * angle / 180.0;
    }

    /**
     * Given a vector V defined by 'dx' and and 'dy' and an origin vector W define by 'x' and 'y' calculate the
     * length of vector V, with respect to the relative sign of the value, positive if vector V is counter
     * clockwise of vector W and negative otherwise, 0 if vector V is parallel to vector W.
     *
     * @param dx   x length of vector V
     * @param dy   y length of vector V
     * @param x    x length of vector W
     * @param y    y length of vector W
     * @return The length of vector V, with respect to the relative sign of the value, positive if vector V is
     * counter clockwise of vector W and negative otherwise, 0 if vector V is parallel to vector W.
     */
    public static float vectorToScalar(final float dx, final float dy, final float x, final float y) {
        // The sign comes from V dotted with W rotated a quarter turn counter clockwise, (-y, x),
        // which equals the cross product x*dy - y*dx. The full length of V is returned, not a
        // projection. Example: W = (1, 0) with V = (0, 2) gives +2, and with V = (3, 0) gives 0.
        final float z = (float) Math.sqrt(dx * dx + dy * dy);
        final float dxAngle = -y;
        final float dyAngle = x;
        final float angle = dxAngle * dx + dyAngle * dy;
        final float sAngle = Math.signum(angle);
        return z * sAngle;
    }

    /**
     * Given a vector V defined by 'dx' and and 'dy' and an origin vector W define by 'x' and 'y' calculate the
     * length of the component of vector V perpendicular to vector W, with respect to the relative sign of the
     * value, positive if vector V is counter clockwise of vector W and negative otherwise, 0 if vector V is
     * parallel to vector W.
     *
     * @param dx   x length of vector V
     * @param dy   y length of vector V
     * @param x    x length of vector W
     * @param y    y length of vector W
     * @return The length of the component of vector V perpendicular to vector W, with respect to the relative
     * sign of the value, positive if vector V is counter clockwise of vector W and negative otherwise, 0 if
     * vector V is parallel to vector W.
     */
    public static float vectorToAngularScalar(final float dx, final float dy, final float x, final float y) {
        final float z = (float) Math.sqrt(dx * dx + dy * dy);
        final float r = (float) Math.sqrt(x * x + y * y);
        final float dotProduct = dx * x + dy * y;
        final float zrProduct = z * r;
        // sin(acos(...)) is never negative, so the sign comes only from the cross product below.
        // Example: W = (1, 0), V = (3, 4) gives z = 5, sine 0.8, result 4. A zero-length V or W
        // divides 0 by 0 and returns NaN.
        final double angle = Math.acos(dotProduct / zrProduct);
        final float safeAngle = (float) Math.sin(angle);
        final float dyAngle = x;
        final float dxAngle = -y;
        final float angle90 = dxAngle * dx + dyAngle * dy;
        final float sAngle = Math.signum(angle90);
        return z * safeAngle * sAngle;
    }

    /**
     * Given a scalar value convert it to a vector of that length in the direction of the vector defined by
     * relX, relY.
     *
     * @param vectorLength  the magnitude of the resultant vector
     * @param relX          the x length of the vector that defines the relative angle
     * @param relY          the y length of the vector that defines the relative angle
     * @param outPoint      A two element array used to store the result of this function (x, y)
     */
    public static void scalarToVector(float vectorLength, float relX, float relY, float[] outPoint) {
        // Ensure the result array is at least size 2 which is the size required for the result to fit
        if (outPoint != null && outPoint.length >= 2) {
            float dxX = 0;
            float dyY= 0;
            // Example: rel (3, 4) with length 10 gives (6, 8). A null or too-short outPoint gets
            // nothing written.
            float unitLength = (float) Math.hypot(relX, relY);

            // If unit length is 0 then the vector size is 0 and the vector results in a point
            if (unitLength != 0) {
                // Calculate the unit vector to place the shape on
                dxX = relX / unitLength;
                dyY = relY / unitLength;
            }

            // Scale the unit vector with the requested length
            outPoint[0] = dxX * vectorLength;
            outPoint[1] = dyY * vectorLength;
        }
    }

    /**
     * Scale a point on a vector relative to the center of the vector.
     *
     * @param x             X coordinate of the point to be scaled
     * @param y             Y coordinate of the point to be scaled
     * @param centerX       X coordinate of the center of the vector
     * @param centerY       Y coordinate of the center of the vector
     * @param scalar        Scalar value to scale point by
     * @param outPoint      A two element array used to store the result of this function (x, y)
     */
    public static void scalePoint(float x, float y, float centerX, float centerY, float scalar, float[] outPoint) {
        // Ensure the result array is at least size 2 which is the size required for the result to fit
        if (outPoint != null && outPoint.length >= 2) {
            // Calculate the vector to the new point
            float dxX = x - centerX;
            float dyY = y - centerY;
            // Dividing by the distance and multiplying it back in reduces to center + (point -
            // center) * scalar. Example: center (10, 10), point (14, 13) and scalar 2 give (18,
            // 16).
            final float dxYMag = (float) Math.hypot(dxX, dyY);

            // If unit length is 0 then the vector size is 0 and the vector results in a point
            if (dxYMag != 0) {
                // Calculate the unit vector
                dxX /= dxYMag;
                dyY /= dxYMag;
            }

            // Scale the unit vector with the scaled length then offset by the center location
            outPoint[0] = centerX + (dxX * (dxYMag * scalar));
            outPoint[1] = centerY + (dyY * (dxYMag * scalar));
        }
    }

    /**
     * Calculate the new point on a vector by scaling the vector to the requested x axis and y axis scale values.
     *
     * @param x             X coordinate of the point to be scaled
     * @param y             Y coordinate of the point to be scaled
     * @param centerX       X coordinate of the center of the vector
     * @param centerY       Y coordinate of the center of the vector
     * @param xScalar       Scalar value to scale point by on the x axis
     * @param yScalar       Scalar value to scale point by on the y axis
     * @param outPoint      A two element array used to store the result of this function (x, y)
     */
    public static void scalePoint(float x, float y, float centerX, float centerY, float xScalar, float yScalar, float[] outPoint) {
        // Ensure the result array is at least size 2 which is the size required for the result to fit
        if (outPoint != null && outPoint.length >= 2) {
            // Calculate the vector to the new point
            float dxX = x - centerX;
            float dyY = y - centerY;
            // Equivalent to center + ((x - centerX) * xScalar, (y - centerY) * yScalar). A point
            // on the center stays there.
            final float dxYMag = (float) Math.hypot(dxX, dyY);

            // If unit length is 0 then the vector size is 0 and the vector results in a point
            float unitXMag = 0;
            float unitYMag = 0;
            if (dxYMag != 0) {
                // Calculate the unit vector
                dxX /= dxYMag;
                dyY /= dxYMag;
                unitXMag = dxX * (dxYMag * xScalar);
                unitYMag = dyY * (dxYMag * yScalar);
            }

            // Offset the scaled vector by the center location
            outPoint[0] = centerX + unitXMag;
            outPoint[1] = centerY + unitYMag;
        }
    }

    /**
     * Calculate the new point on a vector by scaling the vector to the requested x axis and y axis scale values.
     *
     * @param x             X coordinate of the point to be scaled
     * @param y             Y coordinate of the point to be scaled
     * @param xScalar       Scalar value to scale point by on the x axis
     * @param yScalar       Scalar value to scale point by on the y axis
     * @param outPoint      A two element array used to store the result of this function (x, y)
     */
    public static void scalePoint(float x, float y, float xScalar, float yScalar, float[] outPoint) {
        // Ensure the result array is at least size 2 which is the size required for the result to fit
        if (outPoint != null && outPoint.length >= 2) {
            // Scales about the origin, so the result is (x * xScalar, y * yScalar).
            float dxYMag = (float) Math.hypot(x, y);

            // If unit length is 0 then the vector size is 0 and the vector results in a point
            float unitXMag = 0;
            float unitYMag = 0;
            if (dxYMag != 0) {
                // Calculate the unit vector
                unitXMag = (x / dxYMag) * (dxYMag * xScalar);
                unitYMag = (y / dxYMag) * (dxYMag * yScalar);
            }

            outPoint[0] = unitXMag;
            outPoint[1] = unitYMag;
        }
    }

    /**
     * Scales a rect on its x and y dimension as well as the distance from the center per axis.
     *
     * @param scaleX Value to scale the rect by on the X axis.
     * @param scaleY Value to scale the rect by on the y axis.
     */
    public static void scaleRect(Rect rect, float scaleX, float scaleY) {
        // Scales each corner away from the integer center, then truncates toward zero. Example:
        // (0, 0, 100, 50) scaled by 2 has center (50, 25) and becomes (-50, -25, 150, 75). A
        // negative scale leaves left > right, since set does not reorder. The rect is changed in
        // place; scales of exactly 1 on both axes skip the work.
        if (rect != null && (scaleX != 1 || scaleY != 1)) {
            float[] point = new float[2];
            int centerX = rect.centerX();
            int centerY = rect.centerY();

            MathUtils.scalePoint(rect.left, rect.top, centerX, centerY, scaleX, scaleY, point);
            int left = (int) point[0];
            int top = (int) point[1];

            MathUtils.scalePoint(rect.right, rect.bottom, centerX, centerY, scaleX, scaleY, point);
            int right = (int) point[0];
            int bottom = (int) point[1];

            rect.set(left, top, right, bottom);
        }
    }
}
