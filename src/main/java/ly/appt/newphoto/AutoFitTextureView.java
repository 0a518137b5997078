/*
 * Keeps a TextureView at a fixed width-to-height ratio, set through setAspectRatio, by shrinking
 * whichever side is too long in onMeasure. Until a ratio is set it takes the full size its parent
 * offers. Setting a ratio requests a layout pass, so the new size applies on the next measure.
 */
package ly.appt.newphoto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {
    /**
     * Both start at 0, meaning no ratio; onMeasure checks either side for 0 before dividing by
     * them.
     */
    private int mRatioWidth = 0, mRatioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;

        //notify the views system that our layout needs to be updated
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (0 == mRatioWidth || 0 == mRatioHeight)
            setMeasuredDimension(width, height);
        else {
            // Keeps the offered width if it is the smaller fit, else the offered height, using
            // integer division. Example: offered 1080x1920 with ratio 3:4, 1920*3/4 = 1440 is more
            // than 1080, so the size becomes 1080 by 1080*4/3 = 1440.
            if (width < height * mRatioWidth / mRatioHeight)
                setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
            else
                setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
        }
    }
}
