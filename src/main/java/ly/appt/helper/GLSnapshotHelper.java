/*
 * Makes bitmaps from GL frame pixels and composes snapshot images. One overload reads the current
 * framebuffer; the others draw supplied bitmaps, side by side or singly, with an optional badge.
 */
package ly.appt.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

import ly.appt.ApptlyApplication;

public class GLSnapshotHelper
{
	public static Bitmap savePixels(int x, int y, int w, int h, GL10 gl)
	{
		int b[] = new int[w * h];
		int bt[] = new int[w * h];
		IntBuffer ib = IntBuffer.wrap(b);

		ib.position(0);
		gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
		// GL returns rows bottom-up, so row i is written to row h - i - 1. Each pixel's lowest and
		// third bytes are swapped, moving red and blue into the ARGB int layout that Bitmap
		// expects.
		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++) {
				int pix = b[i * w + j];
				int pb = (pix >> 16) & 0xff;
				int pr = (pix << 16) & 0x00ff0000;
				int pix1 = (pix & 0xff00ff00) | pr | pb;

				bt[(h - i - 1) * w + j] = pix1;
			}
		}

		return Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
	}

	public static Bitmap savePixels(int x, int y, int w, int h, GL10 gl, Bitmap view, Bitmap view2, Bitmap badge)
	{
		// The result is double width: view fills the left half and view2 is shifted right by w.
		// The badge goes 40 pixels in from the top-left corner.
		Bitmap result = Bitmap.createBitmap(w * 2, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Matrix m = new Matrix();

		canvas.drawBitmap(view, m, null);

		m = new Matrix();
		m.preTranslate(w, 0);
		canvas.drawBitmap(view2, m, null);
		if (badge != null) {
			m = new Matrix();
			m.postTranslate(40f, 40f);
			canvas.drawBitmap(badge, m, null);
		}

		return result;
	}

	public static Bitmap savePixels(int x, int y, int w, int h, GL10 gl, Bitmap view, Bitmap badge)
	{
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Matrix m = new Matrix();

		canvas.drawBitmap(view, m, null);

		if (badge != null) {
			m = new Matrix();

			final float density = ApptlyApplication.context().getResources().getDisplayMetrics().density;
			final WindowManager windowManager = (WindowManager) ApptlyApplication.context().getSystemService(Context.WINDOW_SERVICE);
			final Display display = windowManager.getDefaultDisplay();
			final Point point = new Point();
			display.getSize(point);
			// The badge sits at the bottom-right, using the display width but h for the height,
			// inset 3 dp from the side and 5 dp from the bottom. For example, density 2, a display
			// 1080 wide, a 100x50 badge and h 1200 place it at 974, 1140.
			m.postTranslate(point.x - badge.getWidth() - (density * 3f), h - badge.getHeight() - (density * 5f));
			canvas.drawBitmap(badge, m, null);
		}

		return result;
	}
}
