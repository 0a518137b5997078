/*
 * Turns encoded image bytes into 512-pixel square bitmaps in one of two ways. The first is a
 * bounds-only decode, a subsampled decode and a centre crop. The second is a full decode, a
 * partial centred trim, scaling and rotation, then centring on a square canvas. A helper also
 * reads a whole InputStream into a byte array.
 */
package ly.appt.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ByteImageToSquareBitmapConverter
{
	private static final String TAG = ByteImageToSquareBitmapConverter.class.getSimpleName();

	/**
	 * With inJustDecodeBounds set, only the image dimensions are written into the options; no
	 * bitmap is kept.
	 */
	private static BitmapFactory.Options decodeBitmapForOptions(byte[] bytes)
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		return options;
	}

	private static Bitmap getSourceBitmap(BitmapFactory.Options bitmapOptions, int size, byte[] bytes)
	{
		// The factor is integer height over size, halved when it is at least 2; e.g. a 2048-high
		// image gives 4 and then 2, and a 1536-high one gives 3 and then 1. An image taller than
		// size therefore decodes no shorter than size.
		bitmapOptions.inSampleSize = (bitmapOptions.outHeight > size) ? Math.round(bitmapOptions.outHeight / size) : 1;

		if (bitmapOptions.inSampleSize >= 2) {
			bitmapOptions.inSampleSize /= 2;
		}
		bitmapOptions.inJustDecodeBounds = false;

		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bitmapOptions);
	}

	/**
	 * ThumbnailUtils scales and centre-crops the subsampled bitmap to 512 by 512 and recycles it.
	 */
	public static Bitmap scaleAndCropBytes(byte[] bytes)
	{

		final int size = 512;
		final BitmapFactory.Options bitmapOptions = decodeBitmapForOptions(bytes);
		Bitmap sourceBitmap = getSourceBitmap(bitmapOptions, size, bytes);

		return ThumbnailUtils.extractThumbnail(sourceBitmap, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	public static Bitmap scaleCropAndRotateBytes(float rotation, byte[] bytes)
	{
		// The full image is decoded at native size.
		Bitmap inputBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

		if (inputBitmap == null) {
			return null;
		}

		int inputWidth = inputBitmap.getWidth();
		int inputHeight = inputBitmap.getHeight();

		int size = 512;

		int fromX = 0;
		int fromY = 0;
		int cropWidth = 1;
		int cropHeight = 1;

		// Only half of the excess side is trimmed, a quarter from each end, so the crop is still
		// not square; e.g. 1600x1200 gives fromX 100 and a 1400x1200 crop.
		if (inputWidth > inputHeight) {

			int h = inputWidth - inputHeight;
			fromX = h / 4;

			cropWidth = inputWidth - (fromX * 2);
			cropHeight = inputHeight;

		} else {

			int h = inputHeight - inputWidth;
			fromY = h / 4;

			cropWidth = inputWidth;
			cropHeight = inputHeight - (fromY * 2);
		}

		//Cropping part
		Bitmap outBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(outBitmap);
		Matrix matrix = new Matrix();

		// scale by the cropped side: width for landscape input, height otherwise
		float scale = (float) size / (inputWidth > inputHeight ? cropWidth : cropHeight);

		// Scale and rotation are applied together when the crop is copied. A 90 or 270 degree
		// rotation swaps the crop's width and height before it is centred.
		matrix.preScale(scale, scale);
		matrix.preRotate(rotation);

		Bitmap croppedBitmap = Bitmap.createBitmap(inputBitmap, fromX, fromY, cropWidth, cropHeight, matrix, true);

		// Centres the scaled, rotated crop on the square; e.g. 1400x1200 at scale 512/1400 and no
		// rotation is 512x439, so it is drawn 36 down.
		int startX = (size - croppedBitmap.getWidth()) / 2;
		int startY = (size - croppedBitmap.getHeight()) / 2;
		canvas.drawBitmap(croppedBitmap, startX, startY, null);

		return outBitmap;
	}

	/**
	 * Copies the stream in 1024-byte chunks until end of stream, then closes it. An empty stream
	 * gives an empty array, while any read failure gives null.
	 */
	public static byte[] readBytesFromInputStream(InputStream inputStream)
	{
		byte[] bytes = new byte[0];

		DataInputStream br = null;
		try {
			br = new DataInputStream(inputStream);
			byte[] b = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int count = 0;
			while ((count = br.read(b)) != -1) {
				baos.write(b, 0, count);
			}

			bytes = baos.toByteArray();

		} catch (Exception e) {
			Log.w(TAG, e);
			bytes = null;
		} finally {
			if (null != br) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bytes;
	}

	public static void saveInputStream(byte[] bytes)
	{
		final int size = 512;
		final BitmapFactory.Options bitmapOptions = decodeBitmapForOptions(bytes);
		Bitmap sourceBitmap = getSourceBitmap(bitmapOptions, size, bytes);
	}

}
