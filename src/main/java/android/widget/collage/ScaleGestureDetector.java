/*
 * Turns touch events on a view into a pinch. The second pointer going down starts it, each move
 * recomputes the focus and span from pointers 0 and 1 and offers the step to the listener, and a
 * pointer going up while at most two are down, a last up or a cancel ends it. Whether onScale
 * returns true decides if the step is used, so a listener that declines lets the span ratio build
 * up over later moves. Every event of the gesture must go through onTouchEvent.
 */
package android.widget.collage;

import android.view.MotionEvent;
import android.view.View;

/**
 * Follows the first two pointers of a pinch on a view. Points are taken in the view's parent, so
 * that moving, scaling or turning the view during the pinch does not change them.
 */
class ScaleGestureDetector {
    private final SimpleOnScaleGestureListener listener;
    private final Vector2D currentSpanVector = new Vector2D();
    /**
     * True only between an accepted onScaleBegin and end; a listener that returns false from
     * onScaleBegin leaves it false, so the moves that follow are ignored.
     */
    private boolean inProgress = false;
    private float focusX;
    private float focusY;
    private float currentSpan;
    private float previousSpan;

    ScaleGestureDetector(SimpleOnScaleGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A third or later pointer does not restart a pinch that is already running.
                if (!inProgress && event.getPointerCount() >= 2) {
                    update(view, event);
                    // With previous equal to current, the scale factor reads 1 until a move
                    // changes the span.
                    previousSpan = currentSpan;
                    inProgress = listener.onScaleBegin(view, this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress) {
                    update(view, event);
                    // "previous" moves on only when the listener took this step.
                    if (listener.onScale(view, this)) {
                        previousSpan = currentSpan;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The pointer count still includes the pointer going up, so this ends the pinch
                // only when fewer than two remain; three fingers down with one lifting leaves two,
                // and the pinch goes on.
                if (inProgress && event.getPointerCount() <= 2) {
                    end(view);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    end(view);
                }
                break;
        }
        return true;
    }

    private void end(View view) {
        inProgress = false;
        listener.onScaleEnd(view, this);
    }

    private void update(View view, MotionEvent event) {
        // The matrix maps view-local points through the view's translation, scale and rotation;
        // adding left and top then gives the parent's frame.
        float[] points = {event.getX(0), event.getY(0), event.getX(1), event.getY(1)};
        view.getMatrix().mapPoints(points);
        focusX = view.getLeft() + (points[0] + points[2]) / 2;
        focusY = view.getTop() + (points[1] + points[3]) / 2;
        // Kept as a vector so callers can read its direction as well as its length.
        currentSpanVector.set(points[2] - points[0], points[3] - points[1]);
        currentSpan = currentSpanVector.length();
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public Vector2D getCurrentSpanVector() {
        return currentSpanVector;
    }

    /**
     * The current span over the previous one.
     */
    public float getScaleFactor() {
        // A span of 40 followed by 60 gives 1.5; a previous span of zero gives an infinite or NaN
        // factor.
        return currentSpan / previousSpan;
    }

    /**
     * Default listener: it begins every pinch and takes no step, so subclasses override only what
     * they need.
     */
    static class SimpleOnScaleGestureListener {
        public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
            return true;
        }

        public boolean onScale(View view, ScaleGestureDetector detector) {
            return false;
        }

        public void onScaleEnd(View view, ScaleGestureDetector detector) {
        }
    }
}
