/*
 * Provides a LinearLayout whose height is always measured equal to its width.
 */
package ly.appt.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLayout extends LinearLayout {

    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public SquareLayout(Context context) {
        super(context);
    }


    // Uses the width spec for both dimensions to keep the layout square
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: an exact 300 px width spec is also passed as the height spec, giving a 300 by
        // 300 layout.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
