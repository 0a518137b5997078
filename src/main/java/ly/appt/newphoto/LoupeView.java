/*
 * Overlay that shows a same-size crop of a view snapshot around a point, with a reticule and a
 * frame drawn on top. setPreviewImage snapshots an ImageView after layout and computes the
 * overlay's position. attachTo moves the overlay to that position, centres it on the given view
 * and loads the reticule. onDraw shifts the crop to stay inside the snapshot and moves the
 * reticule by the same amount so it still marks the point. release hides the overlay and moves it
 * off-screen. Nothing is drawn until the snapshot, frame and reticule all exist.
 */
package ly.appt.newphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.heavendevils.monster.R;

import android.support.v4.view.ViewCompat;

public class LoupeView extends FrameLayout {

    private static final String TAG = LoupeView.class.getSimpleName();

    private Bitmap mBitmap;
    private Bitmap mZoomFrame;
    private Bitmap mReticule;
    private Point mPoint;

    /**
     * Set in setPreviewImage's posted runnable and read by attachTo, so they stay 0 until that
     * runnable has run.
     */
    private int mLeft = 0, mTop = 0;
    /**
     * Id of the reticule currently decoded; 0 at first, so the first non-zero id always loads.
     */
    private int mResId;

    public LoupeView(Context context) {
        super(context);
        init();
    }

    public LoupeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoupeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // A FrameLayout skips onDraw by default, and this turns it back on.
        setWillNotDraw(false);

        mZoomFrame = BitmapFactory.decodeResource(getResources(), R.drawable.btn_zoom);
    }

    public void setPreviewImage(Bitmap bitmap, final ImageView view) {
        if(view != null) {
            // Posting delays the work until after layout, when the measured sizes are known.
            view.post(new Runnable() {
                @Override
                public void run() {
                    try{
                        DisplayMetrics metrics = LoupeView.this.getResources().getDisplayMetrics();
                        // 66 dp converted to pixels.
                        mTop = (int) (66 * metrics.density);
                        // Example: a 1200 px wide view on a 1080 px screen gives mLeft 60; a
                        // narrower view gives a negative value.
                        mLeft = (view.getMeasuredWidth() - metrics.widthPixels) / 2;

                        if (view.getMeasuredWidth() > 0 && view.getMeasuredHeight() > 0) {
                            // RGB_565 has no alpha, and the snapshot holds whatever the view
                            // currently draws.
                            mBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
                            view.draw(new Canvas(mBitmap));
                        }
                    }catch (Exception e){

                    }

                }
            });
        }
    }

    public void attachTo(View view, int id) {
        ViewCompat.setX(this, mLeft);
        ViewCompat.setY(this, mTop);

        mPoint = new Point();
        // Centre of the target view in its parent, counting any translation.
        mPoint.x = (int) ViewCompat.getX(view) + view.getWidth() / 2;
        mPoint.y = (int) ViewCompat.getY(view) + view.getHeight() / 2;

        // The reticule is decoded again only when the resource id changes.
        if (mResId != id) {
            mReticule = BitmapFactory.decodeResource(getResources(), id);
            mResId = id;
        }

        setVisibility(View.VISIBLE);
        invalidate();
    }

    public void release() {
        setVisibility(View.INVISIBLE);
        // Moves the overlay fully off-screen by its own measured size.
        ViewCompat.setX(this, -getMeasuredWidth());
        ViewCompat.setY(this, -getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null && mZoomFrame != null && mReticule != null) {
            Rect dst = new Rect(0, 0, super.getMeasuredWidth(), super.getMeasuredHeight());

            switch (super.getVisibility()) {
                case View.VISIBLE:
                    Rect src = new Rect();
                    // The source is the same size as the overlay, so the crop is drawn at 1:1.
                    src.left = mPoint.x - super.getMeasuredWidth() / 2;
                    src.right = mPoint.x + super.getMeasuredWidth() / 2;
                    src.top = mPoint.y - super.getMeasuredHeight() / 2;
                    src.bottom = mPoint.y + super.getMeasuredHeight() / 2;

                    // Offset eye center in dst rect
                    int hOfs = 0;
                    int vOfs = 0;

                    // Example: with mPoint.x 50 and width 200, src.left is -50, so hOfs is -50 and
                    // src becomes 0..200; the reticule is then drawn 50 px left of centre, over
                    // the point.
                    if (src.left < 0) {
                        hOfs = src.left;
                        src.left -= hOfs;
                        src.right -= hOfs;

                    } else if (src.right > mBitmap.getWidth()) {
                        hOfs = src.right - mBitmap.getWidth();
                        src.left -= hOfs;
                        src.right -= hOfs;
                    }

                    if (src.top < 0) {
                        vOfs = src.top;
                        src.top -= vOfs;
                        src.bottom -= vOfs;

                    } else if (src.bottom > mBitmap.getHeight()) {
                        vOfs = src.bottom - mBitmap.getHeight();
                        src.top -= vOfs;
                        src.bottom -= vOfs;
                    }

                    canvas.drawBitmap(mBitmap, src, dst, null);
                    // The reticule is centred in dst, then moved by the clamp offsets.
                    canvas.drawBitmap(mReticule, hOfs + (dst.width() - mReticule.getWidth()) / 2,
                            vOfs + (dst.height() - mReticule.getHeight()) / 2, null);
                    // The frame is stretched to the full overlay and drawn last, so it sits on
                    // top.
                    canvas.drawBitmap(mZoomFrame, null, dst, null);

                    break;

                // When not visible, the whole canvas is cleared to transparent.
                case View.INVISIBLE:
                default:
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    paint.setColor(Color.TRANSPARENT);
                    paint.setAntiAlias(true);

                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    canvas.drawRect(dst, paint);
                    break;
            }
        }
    }
}
