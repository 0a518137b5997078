/*
 * Lets the user drag eye, mouth and optional ear markers over a preview bitmap, and reports their
 * positions as points in this layout's coordinates. After inflation the children are found by id.
 * setPreviewImageBitmap shows the bitmap, gives it to the loupe and, when a face is found, posts
 * placements that scale bitmap coordinates into view margins. A ViewDragHelper takes the touches;
 * its callback enlarges the grabbed marker, keeps the loupe on it, tilts the mouth to the eye line
 * and clamps each marker against the others. Ears are reported only while enabled.
 */
package ly.appt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.media.FaceDetector.Face;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.heavendevils.monster.R;

import ly.appt.model.FaceVectors;
import ly.appt.newphoto.EyesAndMouthFragment;
import ly.appt.newphoto.LoupeView;

import android.support.v4.widget.ViewDragHelper;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;

public class EyesAndMouthView extends FrameLayout {

    private static final String TAG = EyesAndMouthView.class.getSimpleName();

    /**
     * Added to a marker's scaleX and scaleY when it is grabbed and subtracted on release, so a
     * marker at scale 1.0 shows at 1.275 while dragged and returns to 1.0.
     */
    private static final float SCALE = .275f;
    private ImageView mPreviewImage;
    private ImageView mLeftEyeView;
    private ImageView mRightEyeView;
    private LoupeView mLoupeView;
    private ImageView mMouthView;
    private ImageView mLeftEar;
    private ImageView mRightEar;

    /**
     * Starts false, and setEarsEnabled acts only on a change, so the ears keep the visibility the
     * layout gives them until the first call with true.
     */
    private boolean mEarsEnabled = false;

    private ViewDragHelper mViewDragHelper;
    private ViewDragHelper.Callback mViewDragHelperCallback = new DragCallback();

    public EyesAndMouthView(Context context) {
        super(context);
        if (!isInEditMode()) {
            init();
        }
    }

    public EyesAndMouthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init();
        }
    }

    public EyesAndMouthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            init();
        }
    }

    /**
     * Sensitivity 1f leaves the helper's touch slop unscaled. Each constructor skips this in edit
     * mode, so the helper stays null in the layout preview.
     */
    private void init() {
        mViewDragHelper = ViewDragHelper.create(this, 1f, mViewDragHelperCallback);
    }

    /**
     * Touches both ear views directly when the value changes, so it relies on onFinishInflate
     * having filled them.
     */
    public void setEarsEnabled(boolean enabled) {
        if (enabled == mEarsEnabled) {
            return;
        }
        mEarsEnabled = enabled;
        mLeftEar.setVisibility(enabled ? View.VISIBLE : View.GONE);
        mRightEar.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Null while ears are disabled. The left ear passes false, so its x is the ear's right edge:
     * the side toward the left eye, which the horizontal clamp keeps the ear to the left of.
     */
    public Point getLeftEarPoint() {
        return mEarsEnabled ? getViewAsPointHorizontal(mLeftEar, false) : null;
    }

    /**
     * Mirrors getLeftEarPoint: the right ear reports its left edge, the side facing the right eye.
     */
    public Point getRightEarPoint() {
        return mEarsEnabled ? getViewAsPointHorizontal(mRightEar, true) : null;
    }

    public Point getRightEyePoint() {
        return getViewAsPointCentered(mRightEyeView);
    }

    public Point getLeftEyePoint() {
        return getViewAsPointCentered(mLeftEyeView);
    }

    public Point getMouthPoint() {
        return getViewAsPointCentered(mMouthView);
    }

    /**
     * For fromLeftEdge true the x is the view's left edge plus its left padding; otherwise it is
     * the right edge minus the right padding. The y is the vertical centre in both cases.
     */
    private Point getViewAsPointHorizontal(View view, boolean fromLeftEdge) {
        if (view == null) {
            return null;
        }
        Point point = new Point();
        // getX includes the translation, so the point follows where the view is drawn rather than
        // only its layout left.
        point.x = (int) ViewCompat.getX(view);
        if (fromLeftEdge) {
            point.x = point.x + view.getPaddingLeft();
        } else {
            point.x = point.x + view.getWidth() - view.getPaddingRight();
        }
        // Integer division halves the height before the add, so a view at y 40 with height 31
        // gives 40 + 15 = 55.
        point.y = (int) (ViewCompat.getY(view) + view.getHeight() / 2);
        return point;
    }

    /**
     * Returns the view's centre in parent coordinates; x 100 with width 51 gives 100 + 25 = 125. A
     * null view gives null.
     */
    private Point getViewAsPointCentered(View view) {
        if (view == null) {
            return null;
        }
        Point point = new Point();
        point.x = (int) (ViewCompat.getX(view) + view.getWidth() / 2);
        point.y = (int) (ViewCompat.getY(view) + view.getHeight() / 2);
        return point;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups fill every marker field. setPreviewImageBitmap, setEarsEnabled and the
        // drag callback all dereference them, so those must not run before inflation finishes.
        mPreviewImage = (ImageView) findViewById(R.id.preview_image);
        mLeftEyeView = (ImageView) findViewById(R.id.eye_left);
        mLeftEar = (ImageView) findViewById(R.id.ear_left);
        mRightEyeView = (ImageView) findViewById(R.id.eye_right);
        mRightEar = (ImageView) findViewById(R.id.ear_right);
        mMouthView = (ImageView) findViewById(R.id.mouth);
        mLoupeView = (LoupeView) findViewById(R.id.loupe_view);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps the rest of the gesture coming to this view, so the helper sees the
        // move and up events for the marker it captured.
        mViewDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        boolean intercept;
        // An up or cancel ends any drag in progress and lets the event pass to the children. Other
        // actions are intercepted only once the helper decides a drag has begun.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mViewDragHelper.cancel();
            intercept = false;
        } else {
            intercept = mViewDragHelper.shouldInterceptTouchEvent(event);
        }
        return intercept;
    }

    /**
     * Face detection is on by default.
     */
    public void setPreviewImageBitmap(Bitmap bitmap) {
        setPreviewImageBitmap(bitmap, true);
    }

    public void setPreviewImageBitmap(final Bitmap bitmap, boolean enableFaceRecognition) {
        mPreviewImage.setImageBitmap(bitmap);
        mLoupeView.setPreviewImage(bitmap, mPreviewImage);

        if (enableFaceRecognition) {
            // Null when the bitmap is null or no face is found, and in that case the markers stay
            // where they are.
            final FaceVectors facePoint = FaceRecognition.getFirstFacePoint(bitmap);
            if (facePoint != null) {
                setViewPosition(mLeftEyeView, facePoint.leftEye, bitmap);
                setViewPosition(mRightEyeView, facePoint.rightEye, bitmap);
                setViewPosition(mMouthView, facePoint.mouth, bitmap);
                // Ears are placed even while disabled, so their margins are already set if they
                // are enabled later.
                setViewPosition(mLeftEar, facePoint.leftEar, bitmap);
                setViewPosition(mRightEar, facePoint.rightEar, bitmap);

                // Each ear gets a second placement posted after the first. It adds 10 to the y of
                // the same Point the first placement already read, so once both have run the ear
                // sits 10 bitmap pixels, times the scale ratio, below the eye line.
                if (mEarsEnabled) {
                    mLeftEar.post(new Runnable() {
                        @Override
                        public void run() {
                            facePoint.leftEar.y = facePoint.leftEar.y + 10;
                            setViewPosition(mLeftEar, facePoint.leftEar, bitmap);
                        }
                    });
                    mRightEar.post(new Runnable() {
                        @Override
                        public void run() {
                            facePoint.rightEar.y = facePoint.rightEar.y + 10;
                            setViewPosition(mRightEar, facePoint.rightEar, bitmap);
                        }
                    });
                }
            }
        }
    }

    /**
     * Posted so the view has been laid out and its width and height are real. The bitmap point is
     * scaled by blazarViewHeight over the bitmap height, then moved back by half the view size to
     * centre the view on it. A 1000-pixel-high bitmap with blazarViewHeight 500, point x 400 and
     * view width 60 gives leftMargin 200 - 30 = 170.
     */
    private void setViewPosition(final View view, final Point point, final Bitmap bitmap) {
        view.post(new Runnable() {
            @Override
            public void run() {
                final FrameLayout.LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
                // Clearing gravity makes the margins measure from the top-left corner instead of
                // from a gravity-aligned position.
                layoutParams.gravity = Gravity.NO_GRAVITY;
                final float newRatio = (float) EyesAndMouthFragment.blazarViewHeight / bitmap.getHeight();
                layoutParams.leftMargin = (int) (point.x * newRatio);
                layoutParams.leftMargin -= view.getWidth() / 2;
                layoutParams.topMargin = (int) (point.y * newRatio);
                layoutParams.topMargin -= view.getHeight() / 2;
                view.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * All bounds are read from the sibling markers' current getX and getY, so moving one marker
     * changes the limits for the others.
     */
    class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            switch (view.getId()) {
                case R.id.eye_right:
                case R.id.eye_left:
                case R.id.mouth:
                case R.id.ear_right:
                case R.id.ear_left:
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            super.onViewCaptured(capturedChild, activePointerId);
            // The change is additive and onViewReleased undoes it, so each capture must be paired
            // with a release to return the marker to its size.
            setScale(capturedChild, SCALE);
            switch (capturedChild.getId()) {
                case R.id.eye_right:
                case R.id.eye_left:
                    mLoupeView.attachTo(capturedChild, R.drawable.ic_eye_reticule);
                    break;
                case R.id.mouth:
                    mLoupeView.attachTo(capturedChild, R.drawable.ic_mouth_reticule);
                    break;
                case R.id.ear_right:
                    // A disabled ear is still enlarged above, but the loupe does not attach to it.
                    if (mEarsEnabled) {
                        mLoupeView.attachTo(capturedChild, R.drawable.ic_right_ear);
                    }
                    break;
                case R.id.ear_left:
                    if (mEarsEnabled) {
                        mLoupeView.attachTo(capturedChild, R.drawable.ic_left_ear);
                    }
                    break;
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            // Undoes the enlargement from onViewCaptured before the loupe is released.
            setScale(releasedChild, -SCALE);
            mLoupeView.release();
        }

        /**
         * Adds to the current scale rather than setting it.
         */
        private void setScale(View view, float scale) {
            ViewCompat.setScaleX(view, ViewCompat.getScaleX(view) + scale);
            ViewCompat.setScaleY(view, ViewCompat.getScaleY(view) + scale);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            switch (changedView.getId()) {
                case R.id.eye_right:
                case R.id.eye_left:
                    // tilt the mouth along the line through both eyes
                    float angle = (float) Math.toDegrees(Math.atan((ViewCompat.getY(mLeftEyeView) -
                            ViewCompat.getY(mRightEyeView)) /
                            (ViewCompat.getX(mLeftEyeView) - ViewCompat.getX(mRightEyeView))));
                    // The slope is the y difference over the x difference between the eyes. Eyes
                    // at (100, 200) and (300, 220) give -20 / -200 = 0.1, about 5.7 degrees, so
                    // the mouth turns 5.7 degrees clockwise.
                    if (angle < -90) {
                        angle = -90;
                    } else if (angle > 90) {
                        angle = 90;
                    }
                    ViewCompat.setRotation(mMouthView, angle);
                    break;
                default:
                    break;
            }
            // Keeps the loupe on the marker being dragged. A disabled ear returns before
            // invalidate, so no redraw is requested for it.
            switch (changedView.getId()) {
                case R.id.eye_right:
                case R.id.eye_left:
                    mLoupeView.attachTo(changedView, R.drawable.ic_eye_reticule);
                    break;
                case R.id.mouth:
                    mLoupeView.attachTo(changedView, R.drawable.ic_mouth_reticule);
                    break;
                case R.id.ear_right:
                    if (mEarsEnabled) {
                        mLoupeView.attachTo(changedView, R.drawable.ic_right_ear);
                    } else {
                        return;
                    }
                    break;
                case R.id.ear_left:
                    if (mEarsEnabled) {
                        mLoupeView.attachTo(changedView, R.drawable.ic_left_ear);
                    } else {
                        return;
                    }
                    break;
            }
            invalidate();
        }

        /**
         * Keeps the eyes from crossing and each ear on the outer side of its eye. The result is
         * min(max(left, lower), upper), so dragging the left eye to 350 while the right eye is at
         * x 300 gives 300.
         */
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            float leftBound;
            float rightBound;
            switch (child.getId()) {
                case R.id.eye_right:
                    leftBound = ViewCompat.getX(mLeftEyeView);
                    rightBound = getWidth() - child.getWidth();
                    break;
                case R.id.eye_left:
                    leftBound = getPaddingLeft();
                    rightBound = ViewCompat.getX(mRightEyeView);
                    break;
                case R.id.ear_right:
                    leftBound = ViewCompat.getX(mRightEyeView);
                    rightBound = getWidth() - child.getWidth();
                    break;
                case R.id.ear_left:
                    leftBound = getPaddingLeft();
                    rightBound = ViewCompat.getX(mLeftEyeView);
                    break;
                default:
                    // For the mouth, the child's own padding may extend past the layout's left
                    // padding and past the right edge.
                    leftBound = getPaddingLeft() - child.getPaddingLeft();
                    rightBound = getWidth() - child.getWidth() + child.getPaddingRight();
            }
            return (int) Math.min(Math.max(left, leftBound), rightBound);
        }

        /**
         * Eyes and ears may not go below the mouth's top. The mouth may not rise above whichever
         * eye is lower on screen (the larger y), so with eyes at y 200 and 220 the mouth stops at
         * 220.
         */
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            float topBound;
            float bottomBound;
            switch (child.getId()) {
                case R.id.eye_right:
                case R.id.eye_left:
                case R.id.ear_right:
                case R.id.ear_left:
                    bottomBound = ViewCompat.getY(mMouthView);
                    topBound = getPaddingTop() - child.getPaddingTop();
                    break;
                case R.id.mouth:
                    topBound = ViewCompat.getY(ViewCompat.getY(mLeftEyeView) > ViewCompat.getY(mRightEyeView)
                            ? mLeftEyeView : mRightEyeView);
                    bottomBound = getHeight() - child.getHeight() + child.getPaddingBottom();
                    break;
                default:
                    topBound = getPaddingTop() - child.getPaddingTop();
                    bottomBound = getHeight() - child.getPaddingBottom();
            }

            return (int) Math.min(Math.max(top, topBound), bottomBound);
        }

    }

    /**
     * Estimates every marker from one detected face, using only its mid-point between the eyes and
     * its eye distance.
     */
    static class FaceRecognition {
        private static final int MAX_FACES = 1;
        private static final float EYES_TO_MOUTH_RATIO = 1.125f;

        private FaceRecognition() {
        }

        public static FaceVectors getFirstFacePoint(Bitmap bitmap) {
            Face firstFace = getFirstFace(bitmap);
            if (firstFace == null) {
                return null;
            }
            // With mid-point (200, 150) and eye distance 80, the mouth is at (200, 240) and the
            // eyes at (160, 150) and (240, 150). The ears are at 160 - 53 = 107 and 240 + 53 =
            // 293, both on the eye line.
            PointF midPoint = new PointF();
            firstFace.getMidPoint(midPoint);

            // mouth position
            int mouthX = (int) midPoint.x;
            int mouthY = (int) (midPoint.y + (firstFace.eyesDistance() * EYES_TO_MOUTH_RATIO));
            Point mouthPoint = new Point(mouthX, mouthY);
            // eye positions
            int leftEyeX = (int) (midPoint.x - firstFace.eyesDistance() / 2);
            int leftEyeY = (int) midPoint.y;
            Point leftEyePoint = new Point(leftEyeX, leftEyeY);
            int rightEyeX = (int) (midPoint.x + firstFace.eyesDistance() / 2);
            int rightEyeY = (int) midPoint.y;
            Point rightEyePoint = new Point(rightEyeX, rightEyeY);

            // ear positions
            int leftEarX = leftEyePoint.x - (int) (firstFace.eyesDistance() / 1.5);
            int leftEarY = leftEyePoint.y;
            Point leftEarPoint = new Point(leftEarX, leftEarY);
            int rightEarX = rightEyePoint.x + (int) (firstFace.eyesDistance() / 1.5);
            // Uses the left eye's y, which equals the right eye's because both come from
            // midPoint.y.
            int rightEarY = leftEyePoint.y;
            Point rightEarPoint = new Point(rightEarX, rightEarY);

            return new FaceVectors(leftEyePoint, leftEarPoint, rightEyePoint, rightEarPoint, mouthPoint);
        }

        private static Face getFirstFace(Bitmap bitmap) {
            if (bitmap != null) {
                Face faces[] = new Face[MAX_FACES];
                // The detector is sized to the bitmap and limited to MAX_FACES, so only one face
                // is kept.
                FaceDetector faceDetector = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), MAX_FACES);
                faceDetector.findFaces(bitmap, faces);
                // faces[0] stays null when no face was found. The caller then returns null.
                return faces[0];
            }
            return null;
        }
    }
}
