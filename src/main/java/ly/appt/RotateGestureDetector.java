package ly.appt;

import android.view.MotionEvent;

/**
 * Reports the change of the angle, in degrees, of the line through the first two pointers, with
 * the midpoint of that line as the focus.
 */
public class RotateGestureDetector {

    public interface OnRotateListener {
        boolean onRotate(float angle, float focusX, float focusY);
    }

    /**
     * Base class to extend; it returns false, so the event counts as not consumed.
     */
    public static class SimpleOnRotateGestureDetector implements OnRotateListener {
        @Override
        public boolean onRotate(float angle, float focusX, float focusY) {
            return false;
        }
    }

    private final OnRotateListener mListener;
    private boolean mRotating = false;
    private float mPreviousAngle;

    /**
     * A null listener is allowed; the gesture is then followed but reported to no one.
     */
    public RotateGestureDetector(OnRotateListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger down starts a gesture; a third finger neither restarts it
                // nor resets the base angle.
                if (event.getPointerCount() == 2) {
                    mPreviousAngle = angle(event);
                    mRotating = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Extra fingers don't stop the gesture, but only pointers 0 and 1 are measured.
                if (mRotating && event.getPointerCount() >= 2) {
                    float angle = angle(event);
                    float delta = angle - mPreviousAngle;
                    mPreviousAngle = angle;
                    // Crossing the -180/180 seam is a small turn, not a full one.
                    if (delta > 180) {
                        delta -= 360;
                    } else if (delta < -180) {
                        // For example, going from 170 to -170 gives -340, and -340 + 360 = 20
                        // degrees.
                        delta += 360;
                    }
                    if (mListener != null) {
                        return mListener.onRotate(delta, (event.getX(0) + event.getX(1)) / 2,
                                (event.getY(0) + event.getY(1)) / 2);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any finger going up ends the gesture, even if two fingers stay down; only a new
                // second finger down starts it again.
                mRotating = false;
                break;
        }
        // Unless a listener consumed a move, the event is reported as not consumed.
        return false;
    }

    private static float angle(MotionEvent event) {
        // atan2 gives -180..180 degrees with y pointing down, so a positive delta is a clockwise
        // turn on screen.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0),
                event.getX(1) - event.getX(0)));
    }
}
