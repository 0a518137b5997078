/*
 * Base fragment that sizes a view as a square from the usable screen area. Both methods subtract
 * an 80 dp bar from the display height, then take the larger of that height and the full width as
 * both dimensions. scaleBlazarView then takes 100 px off the height. Both write the result to the
 * static blazarViewHeight, which is shared by every instance.
 */
package ly.appt.newphoto;

import android.app.Fragment;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

public class LargeViewFragment extends Fragment {

    /**
     * Stays 400 until a scale method runs; because it is static, the last call from any fragment
     * wins.
     */
    public static int blazarViewHeight = 400;

    /**
     * In dp; it is converted with the display density.
     */
    int UIHeightInPoint = 80;

    public void scaleLargeView(View view) {
        // maintain aspect ratio by scaling height and width equally
        ViewGroup.LayoutParams params = view.getLayoutParams();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();
        int width, height;

        float scale = getResources().getDisplayMetrics().density;
        // Example: on a 1080x1920 display at density 3, the bar is 240 px, so height is 1680 and
        // width 1080, and the view becomes 1680x1680.
        double UIheightInPixel = UIHeightInPoint * scale;

        // getSize exists from API 13; older devices fall back to getHeight and getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(outPoint);
            height = outPoint.y - (int) UIheightInPixel;
            width = outPoint.x;
        } else {
            height = display.getHeight() - (int) UIheightInPixel;
            width = display.getWidth();
        }

        // set width and height equal to each other
        // the following accounts for either tablet or phone dimensions.
        params.height = params.width = (height < width ? width : height);

        // remember the height
        blazarViewHeight = params.height;
        view.setLayoutParams(params);
    }

    void scaleBlazarView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();
        int width, height;

        float scale = getResources().getDisplayMetrics().density;
        double UIheightInPixel = UIHeightInPoint * scale;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(outPoint);
            height = outPoint.y - (int) UIheightInPixel;
            width = outPoint.x;
        } else {
            height = display.getHeight() - (int) UIheightInPixel;
            width = display.getWidth();
        }

        params.height = params.width = (height < width ? width : height);
        // Continuing the example, the view becomes 1680 wide and 1580 high, so it is no longer
        // square.
        params.height -= 100;
        Log.d("LAYOUT PARAMTER :: ", "" + params.height);

        // remember the height
        blazarViewHeight = params.height;
        view.setLayoutParams(params);
    }

}
