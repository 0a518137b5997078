/*
 * Shows the legacy Camera preview through a single SurfaceView child that fills this view group. A
 * caller picks a camera index with getCameraId and opens it with setCameraId, which starts the
 * preview and requests a new layout. onMeasure then chooses the largest preview and picture sizes
 * that fit the screen width and mMaxHeight, applies them, and sizes the view to the preview's
 * proportions. The camera is released when the surface is destroyed or releaseCamera is called,
 * and takePicture needs a camera that is open.
 */
package ly.appt.newphoto;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

/**
* Draws the camera preview. Handles changes in aspect ratio to maximize the viewing window.
 */
 public class Preview  extends ViewGroup implements SurfaceHolder.Callback {
	 
	private static final String TAG = Preview.class.getSimpleName();

	private SurfaceHolder mHolder;
	private Camera         mCamera;
	/**
	 * Defaults to the screen height minus 360 pixels. A value from setMaxHeight only applies at
	 * the next measure pass.
	 */
	private int mMaxHeight = getResources().getDisplayMetrics().heightPixels -  360;

	
    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        SurfaceView surfaceView = new SurfaceView(context);
        addView(surfaceView);
        mHolder = surfaceView.getHolder();
        mHolder.addCallback(this);
        // This call is ignored on newer API levels, which set the type themselves.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    
    @Override
    protected void onFinishInflate() {
		super.onFinishInflate();
	}
    
    /**
     * Opens the camera in portrait (90 degrees), attaches it to the surface and starts the
     * preview. requestLayout then makes onMeasure pick sizes for this camera. On failure, the
     * camera is released before the exception is rethrown.
     */
    public void setCameraId(int id) throws IOException {
        try {
        	  mCamera = Camera.open(id);
        	  mCamera.setDisplayOrientation(90);
        	  mCamera.setPreviewDisplay(mHolder);
        	  mCamera.startPreview();
        	  requestLayout();
		} catch (Exception e) {
			releaseCamera();
			e.printStackTrace();
			throw e;
		}

    }

    /**
     * Safe to call repeatedly: the null check and reset make later calls no-ops until a camera is
     * opened again.
     */
    public void releaseCamera() {
    	if ( mCamera != null) {
    		mCamera.stopPreview();
    		mCamera.release();
    		mCamera = null;
    	}
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
    	// Reattaches a camera that was opened before its surface existed.
    	if (mCamera != null) {
    		try {
    			mCamera.setPreviewDisplay(mHolder);
    		} catch (IOException exception) {
    			Log.e(TAG, "IOException caused by setPreviewDisplay()", exception);
    		}
    	}
    }
    
    public void surfaceDestroyed(SurfaceHolder holder) {
    	// Losing the surface releases the camera, so setCameraId must be called again to resume.
    	releaseCamera();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    public void setMaxHeight(int height) {
    	this.mMaxHeight = height;
    }

    /**
     * Returns the first camera index whose facing matches cameraPosition. With none, for example,
     * two cameras and alternateId 1 give 2 < 2 false, so index 0 is returned.
     */
    public int getCameraId (int cameraPosition, int alternateId) {
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraPosition) {
                return i;
            }
        }
        // No camera with that facing: take the one after alternateId, or the first one
        return ((alternateId + 1) < count) ? alternateId + 1 : 0;
    }

	public void takePicture(Camera.PictureCallback callback) {
		// Only the JPEG callback is passed; shutter, raw and postview callbacks are null.
		mCamera.takePicture(null, null, null, callback);

	}


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The layout editor has no camera, so default measuring is used there.
		if (isInEditMode())
		{
			super.onMeasure (widthMeasureSpec, heightMeasureSpec);
		}
	    else
	    {
			int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
			Camera.Size bestPreviewSize = getBestPreviewSize(screenWidth);
			Camera.Size bestPictureSize =getBestPictureSize(screenWidth);
			// When no preview size fits, the current camera settings are kept and default
			// measuring is used.
			if (bestPreviewSize == null)
			{
				if (mCamera != null) {
					mCamera.startPreview();
				}
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
			else if (mCamera == null)
			{
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
			else
			{
				try {
					Camera.Parameters parameters = mCamera.getParameters();
					if (parameters == null)
					{
						mCamera.startPreview();
					}
					else
					{
						if (mCamera != null) {
							mCamera.stopPreview();
						}
						parameters.setPreviewSize(bestPreviewSize.width,bestPreviewSize.height);
						// With no picture size that fits, the camera keeps its own.
						if (bestPictureSize != null) {
							parameters.setPictureSize(bestPictureSize.width,bestPictureSize.height);
						}
						if (mCamera != null) {
							mCamera.setParameters(parameters);
							mCamera.startPreview();
						}
						// The height follows the preview's proportions, with width and height
						// swapped for portrait. For example, a 640x480 preview on a
						// 1080-pixel-wide screen gives 640*1080/480 = 1440.
						setMeasuredDimension(screenWidth, bestPreviewSize.width * screenWidth / bestPreviewSize.height);
					}
				} catch (Exception ex) {
					Log.w(TAG, "Could not set to best preview size", ex);
				}
			}
	    }
	}
	    
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Every child is stretched over the whole view, and only when the bounds change.
		if (changed) {
			final int width = r - l;
			final int height = b - t;
			for ( int i = 0; i < getChildCount(); i++) {
				final View child = getChildAt(i);
				if  (child != null ) {
					child.layout(0, 0, width, height);
				}
			}
		}
	}



	/**
	 * A size qualifies when it is at least as wide as tall, its height fits the screen width, and
	 * its scaled portrait height (width*screenWidth/height, in integers) stays within mMaxHeight.
	 * The tallest qualifying size wins. For example, with a width of 1080 and a limit of 1560,
	 * 1280x720 scales to 1920 and is rejected, while 640x480 scales to 1440 and is kept. No camera
	 * or no fitting size gives null.
	 */
	private Camera.Size getBestPreviewSize(int screenWidth)
	{
		int previewHeight = 0;
		double aspectRatio = 1.0;
		//note: the width and height switch due to rotation
		Camera.Size bestSize = null;
		if (mCamera != null) {
			List<Camera.Size> sizes = mCamera.getParameters().getSupportedPreviewSizes();
			if (sizes != null)
			{
				for (Camera.Size size: sizes) {
					if (((double)size.width)/size.height >= aspectRatio)
					{
						if (size.height <= screenWidth)
						{
							if (((size.width*screenWidth)/size.height) <= mMaxHeight)
							{
								if (size.height > previewHeight)
								{
									bestSize = size;
									previewHeight = size.height;
								}
							}
						}
					}
				}
			}
		}
		return bestSize;

	}

	/**
	 * Uses the same fit rules as getBestPreviewSize, over the supported picture sizes. Any
	 * exception returns whatever size was best before it, possibly null.
	 */
	private Camera.Size getBestPictureSize(int screenWidth)
	{

		int pictureHeight = 0;
		double aspectRatio = 1.0;
		//note: the width and height switch due to rotation
		Camera.Size bestSize = null;
		try {
			if (mCamera != null) {
				Camera.Parameters parameters = mCamera.getParameters();
				List<Camera.Size> sizes = mCamera.getParameters().getSupportedPictureSizes();
				if (sizes != null)
				{
					for (Camera.Size size: sizes) {
						if (((double)size.width)/size.height >= aspectRatio)
						{
							if (size.height <= screenWidth)
							{
								if (((size.width*screenWidth)/size.height) <= mMaxHeight)
								{
									if (size.height > pictureHeight) {
										pictureHeight = size.height;
										bestSize = size;
									}
								}
							}
						}
					}
				}
			}
			return bestSize;
		}
		catch (Exception ex)
		{

		}
		return bestSize;
	}
}
