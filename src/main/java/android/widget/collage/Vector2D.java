package android.widget.collage;

import android.graphics.PointF;

/**
 * A 2-D vector, such as the span between two fingers.
 */
class Vector2D extends PointF {

    /**
     * The signed angle in degrees, in [-180, 180], that turns a onto b; positive turns clockwise on
     * the screen, where y grows downward.
     */
    static float getAngle(Vector2D a, Vector2D b) {
        double angle = Math.toDegrees(Math.atan2(b.y, b.x) - Math.atan2(a.y, a.x));
        if (angle > 180) angle -= 360;
        if (angle < -180) angle += 360;
        return (float) angle;
    }
}
