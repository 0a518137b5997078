/*
 * Drives the Camera2 API for the photo screen as a chain of callbacks. openCamera picks a camera
 * of the current facing and creates a JPEG ImageReader; CameraStateCallback stores the opened
 * device and calls startPreview. startPreview builds a capture session over the preview surface
 * and the reader's surface, and waits for PreviewTextureListener if the texture is not there yet.
 * capture sends a still request to the reader, and PictureAvailableListener copies the JPEG bytes,
 * squares and rotates them by the sensor orientation, and hands the result to the next fragment.
 * mCameraDevice, mSession and mImageReader are shared by these steps; releaseCamera closes and
 * clears all three, and flipCamera calls it before reopening with the other facing.
 */
package ly.appt.newphoto;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.heavendevils.monster.R;

import java.nio.ByteBuffer;
import java.util.Arrays;

import ly.appt.helper.ByteImageToSquareBitmapConverter;

/**
 * The Camera2 twin of CameraFragment: the same screen and buttons, with the preview in an
 * AutoFitTextureView. Gallery, back and the picked image are handled as in CameraFragment.
 */
public class CameraFragment2 extends CameraFragment {
    private static final String TAG = CameraFragment2.class.getSimpleName();

    FrameLayout cameraFragment2;
    private AutoFitTextureView mTextureView;

    /**
     * Starts with the front camera; flipCamera swaps between front and back before each reopen.
     */
    private int mFacing = CameraCharacteristics.LENS_FACING_FRONT;
    /**
     * Degrees the sensor image must turn to be upright. It is read in openCamera and used when the
     * picture arrives.
     */
    private int mSensorOrientation;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mSession;
    /**
     * Receives the still JPEGs. Its surface is one of the session's outputs, which is what capture
     * must target.
     */
    private ImageReader mImageReader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_camera2, container, false);
        ButterKnife.bind(this, v);
        mTextureView = (AutoFitTextureView) v.findViewById(R.id.texture);
        // Keep the picture box hidden until the view is ready
        mPictureBox.setVisibility(View.INVISIBLE);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle bundle) {
        // Stays 0 when listing fails, so that case is handled like a device with no camera.
        int cameraCount = 0;
        try {
            cameraCount = getCameraManager().getCameraIdList().length;
        } catch (CameraAccessException e) {
            Log.e(TAG, "Could not list the cameras", e);
        }
        // Two cameras show the flip button and one camera hides it as GONE. With zero cameras the
        // next block hides both buttons and opens the gallery instead.
        mButtonFlipCamera.setVisibility(cameraCount > 1 ? View.VISIBLE : View.GONE);
        if (cameraCount == 0) {
            mButtonPhotoCapture.setVisibility(View.INVISIBLE);
            mButtonFlipCamera.setVisibility(View.INVISIBLE);
            galleryClicked();
        }
        cameraFragment2.setBackgroundColor(Color.parseColor("#ff1d1b1b"));
        // ShowPictureBoxTask shows the picture box, hidden in onCreateView, after 500 ms.
        v.postDelayed(new ShowPictureBoxTask(), 500);
    }

    private CameraManager getCameraManager() {
        return (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Opens the first camera of the current facing, with a JPEG reader of its largest size.
     */
    @Override
    void openCamera() throws Exception {
        CameraManager manager = getCameraManager();
        for (String id : manager.getCameraIdList()) {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            // Cameras that report no facing, or a different one, are skipped. If none matches, the
            // loop ends and nothing is opened.
            if (facing == null || facing != mFacing) {
                continue;
            }
            mSensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            Size largest = null;
            for (Size size : characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(ImageFormat.JPEG)) {
                // Compares pixel counts: 4000x3000 (12,000,000) beats 1920x1080 (2,073,600). On a
                // tie the first size seen is kept, because the test is strictly greater.
                if (largest == null || size.getWidth() * size.getHeight() > largest.getWidth() * largest.getHeight()) {
                    largest = size;
                }
            }
            // Holds one image at a time, so each image must be closed before the next can be
            // acquired; PictureAvailableListener does this.
            mImageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), ImageFormat.JPEG, 1);
            // A null handler delivers the callbacks on the calling thread's looper; the same
            // applies to the camera and session callbacks below.
            mImageReader.setOnImageAvailableListener(new PictureAvailableListener(), null);
            // Opening is asynchronous: the device arrives in CameraStateCallback.onOpened, which
            // starts the preview.
            manager.openCamera(id, new CameraStateCallback(), null);
            return;
        }
    }

    @Override
    void releaseCamera() {
        // Closes the session, then the device, then the reader. Each is nulled, so a second call,
        // or a call after the device callbacks have already closed the device, closes nothing
        // twice.
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
    }

    void startPreview() {
        SurfaceTexture texture = mTextureView.getSurfaceTexture();
        // The session needs the preview surface; it starts once the texture is there.
        if (texture == null) {
            // Once the texture appears, the listener calls back into this method.
            mTextureView.setSurfaceTextureListener(new PreviewTextureListener());
            return;
        }
        // Each call wraps the texture in a new Surface.
        Surface surface = new Surface(texture);
        try {
            final CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);
            // The reader's surface is added to the session outputs now, because a later still
            // capture can only target surfaces the session was created with.
            mCameraDevice.createCaptureSession(Arrays.asList(surface, mImageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // mSession is set only here, so capture works only after the session
                            // has been configured.
                            mSession = session;
                            try {
                                // The preview request repeats until the session closes. It targets
                                // only the preview surface, so no frames reach the reader until
                                // capture is called.
                                session.setRepeatingRequest(builder.build(), null, null);
                            } catch (CameraAccessException e) {
                                Log.e(TAG, "Could not start the preview", e);
                            }
                        }
    
                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            Log.e(TAG, "Could not configure the camera");
                        }
                    }, null);
        } catch (CameraAccessException e) {
            Log.e(TAG, "Could not start the preview", e);
        }
    }

    @Override
    void capture() throws CameraAccessException {
        // Needs the open device, the configured session and the reader. The JPEG arrives later
        // through PictureAvailableListener, not as a return value.
        CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
        builder.addTarget(mImageReader.getSurface());
        mSession.capture(builder.build(), null, null);
    }

    @Override
    public void flipCamera() {
        try {
            // The current device is closed first so the other camera can then be opened.
            releaseCamera();
            mFacing = mFacing == CameraCharacteristics.LENS_FACING_FRONT ?
                    CameraCharacteristics.LENS_FACING_BACK :
                    CameraCharacteristics.LENS_FACING_FRONT;
            openCamera();
        } catch (final Exception ex) {
            // Any failure while reopening only shows a toast, and mFacing keeps its new value.
            Toast.makeText(getActivity(), "Unable to flip the camera", Toast.LENGTH_LONG).show();
        }
    }

    class CameraStateCallback extends CameraDevice.StateCallback {
        @Override
        public void onOpened(CameraDevice camera) {
            // Stored before startPreview, which uses the device to create both the request and the
            // session.
            mCameraDevice = camera;
            startPreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Closed and cleared here so that releaseCamera does not close it again.
            camera.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.e(TAG, "Camera error " + error);
            camera.close();
            mCameraDevice = null;
        }
    }

    class PreviewTextureListener implements TextureView.SurfaceTextureListener {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The texture can appear before the device is open; in that case onOpened starts the
            // preview instead.
            if (mCameraDevice != null) {
                startPreview();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }

    class PictureAvailableListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = reader.acquireLatestImage();
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            // Plane 0 of a JPEG image holds the whole compressed file. It is copied out so the
            // image can be closed at once, freeing the reader's only slot.
            buffer.get(bytes);
            image.close();
            // The sensor's rotation turns the frame upright, as the legacy camera's fixed angles
            // do.
            addNextFragment(ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes(mSensorOrientation, bytes));
        }
    }
}
