/*
 * Gets a face photo from the device camera, shown live in a Preview, or from an image picked in a
 * gallery app. It turns either source into a square bitmap, stores it on the activity and adds
 * EyesAndMouthFragment on top. ButterKnife binds views and click handlers in onCreateView. The
 * camera is opened 100 ms after each onResume through a shared static handler and released in
 * onPause. A capture blocks touches on the window before the Preview passes the picture bytes to
 * PictureTakenCallback, which rotates them by the camera's facing. A background thread reloads the
 * banner ad every 15 seconds until onDestroyView interrupts it.
 */
package ly.appt.newphoto;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.heavendevils.monster.R;

import java.io.FileNotFoundException;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.helper.ByteImageToSquareBitmapConverter;

public class CameraFragment extends LargeViewFragment {
    /**
     * Request code used by both the gallery intent and the chooser fallback, and matched in
     * onActivityResult.
     */
    private static final int SELECT_IMAGE = 1;
    private static final String TAG = CameraFragment.class.getSimpleName();

    private static final int CAMERA_FROM_GALLERY = -1;
    @BindView(R.id.preview) Preview mPreview;
    @BindView(R.id.faceFrame) View mPictureBox;
    @BindView(R.id.btn_photo_capture) ImageButton mButtonPhotoCapture;
    @BindView(R.id.btn_back) ImageButton mBackButton;
    @BindView(R.id.btn_photo_flip_camera) ImageButton mButtonFlipCamera;
    @BindView(R.id.btn_gallery) ImageButton mButtonGallery;
    @BindView(R.id.cameraFragment) FrameLayout cameraFragment;
    /**
     * Static, so every instance posts its UI tasks and delayed camera opens to this one handler.
     * It is bound to the looper of the thread that first loads the class.
     */
    private static final Handler handler = new Handler();

    /**
     * Id of the camera in use. It starts as the front camera in onCreateView and is swapped by
     * flipCamera. PictureTakenCallback reads its facing to choose the rotation.
     */
    private int mActiveCameraId;
    private AdView adView;
    /**
     * Ad reload loop, started in onCreateView and interrupted in onDestroyView.
     */
    private Thread refreshAd;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_camera, container, false);
        // Instantiate an AdView object.
        adView = new AdView(getActivity(), getString(R.string.banner_fb),  AdSize.BANNER_HEIGHT_50);
        // Find the Ad Container
        LinearLayout adContainer = (LinearLayout) v.findViewById(R.id.banner_container);
        // Add the ad view to the layout
        adContainer.addView(adView);
        // Request an ad
        adView.loadAd();
        // Must come before the next line, since binding is what fills mPreview and the other
        // @BindView fields.
        ButterKnife.bind(this, v);
        mActiveCameraId = mPreview.getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT, 0);

        // The flip button is shown only when the device reports more than one camera.
        mButtonFlipCamera.setVisibility(Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);

        // Keep the picture box hidden until the view is ready
        mPictureBox.setVisibility(View.INVISIBLE);
        // Reload the banner ad every 15 seconds
        refreshAd = new Thread(new Runnable() {
            // This loop ends when onDestroyView interrupts it.
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(15000);
                        // Any failure here, other than an interrupt, falls into the empty generic
                        // catch, so one failed reload does not end the loop.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                adView.loadAd();
                            }
                        });
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                    }
                }
            }
        });
        refreshAd.start();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // CameraFragment2 has its own view and starts no reload.
        if (refreshAd != null) {
            refreshAd.interrupt();
        }
    }

    @Override
    public void onViewCreated(View v, Bundle bundle) {
        // Layout height in pixels. The wrap_content and match_parent constants are negative, so
        // they also fall under the 100 check.
        float buttonHeight = mButtonPhotoCapture.getLayoutParams().height;
        if (buttonHeight < 100) { // This means that the height field was wrapped
            // Example: at density 3.0 this gives 360 px.
            buttonHeight = 120 * getResources().getDisplayMetrics().density; //use a max height
        }
        // The preview may use the screen height minus the button strip, e.g. 1920 - 360 = 1560 px.
        mPreview.setMaxHeight(getResources().getDisplayMetrics().heightPixels - (int) buttonHeight);
        final PackageManager packageManager = ApptlyApplication.context().getPackageManager();
        boolean hasFrontCamera = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        boolean hasCamera = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);

        // With neither camera feature, capture and flip are hidden and the gallery picker opens at
        // once.
        if (!hasFrontCamera && !hasCamera) {
            mButtonPhotoCapture.setVisibility(View.INVISIBLE);
            mButtonFlipCamera.setVisibility(View.INVISIBLE);
            galleryClicked();
        }
        cameraFragment.setBackgroundColor(Color.parseColor("#ff1d1b1b"));
        // Shows the picture box, hidden in onCreateView, half a second after the view is created.
        handler.postDelayed(new ShowPictureBoxTask(), 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens the camera 100 ms after resume through the static handler. SetCameraIdTask only
        // prints a failure.
        handler.postDelayed(new SetCameraIdTask(), 100);
        // The static flag is cleared before finishing, so it closes the activity on just one
        // resume.
        if (NewPhotoActivity.shouldGoHome) {
            NewPhotoActivity.shouldGoHome = false;
            getActivity().finish();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the fragment leaves the foreground; the next onResume opens
        // it again.
        releaseCamera();
    }

    /**
     * Opens the active camera into the preview; CameraFragment2 opens it through Camera2.
     */
    void openCamera() throws Exception {
        mPreview.setCameraId(mActiveCameraId);
    }

    void releaseCamera() {
        mPreview.releaseCamera();
    }

    /**
     * A throw from the preview reaches takePicture, which shows a toast and posts the touch
     * unblock.
     */
    void capture() throws Exception {
        mPreview.takePicture(mPicture);
    }

    @OnClick(R.id.btn_gallery)
    public void galleryClicked() {

        try {
            // First tries a pick over external images. If no activity handles it, a GET_CONTENT
            // chooser is started under the same request code, with the same pick offered as an
            // extra choice.
            final Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setType("image/*");
            startActivityForResult(galleryIntent, SELECT_IMAGE);
        } catch (final ActivityNotFoundException e) {
            final Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.setType("image/*");
            final Intent urlIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            urlIntent.setType("image/*");

            final Intent chooserIntent = Intent.createChooser(pickIntent, ApptlyApplication.context().getString(R.string.select_source));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{urlIntent});
            startActivityForResult(chooserIntent, SELECT_IMAGE);
        }
    }

    @OnClick(R.id.btn_back)
    public void backClicked() {
        getActivity().finish();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
            try {
                // Cleared here and set in takePicture, so it records which path produced the
                // current bitmap.
                ALAppController.isImageCaptured = false;

                // The picked image is read fully into bytes, squared and scaled, then rotated by
                // the media store orientation, which is 0 when unknown.
                addNextFragment(rotateBitmap(ByteImageToSquareBitmapConverter.scaleAndCropBytes(ByteImageToSquareBitmapConverter.readBytesFromInputStream(getActivity()
                        .getContentResolver()
                        .openInputStream(data.getData()))), getOrientation(getActivity(), data.getData())));

            } catch (final FileNotFoundException e) {
                // Only a missing file is handled; the user gets a toast and the camera screen
                // stays in place.
                Log.e(TAG, "Could not find file at URI: " + data.getData(), e);
                Toast.makeText(getActivity(), "Failed to get image.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns a rotated copy; e.g. a 300x400 bitmap turned 90 degrees becomes 400x300. On
     * OutOfMemoryError the unrotated source is returned, and on any other exception null.
     */
    public static Bitmap rotateBitmap(Bitmap src, int degree) {
        Bitmap bitmap = src;
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bitmap
                    = Bitmap.createBitmap(src,
                    0,
                    0,
                    src.getWidth(),
                    src.getHeight(),
                    matrix,
                    true);
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    private static int getOrientation(Context context, Uri photoUri) {
        // Queries only the orientation column, in degrees, for the picked URI.
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        // 0 (upright) is returned when the URI is not a single media store row.
        if (cursor == null || cursor.getCount() != 1) {
            if (cursor != null) {
                cursor.close();
            }
            return 0;
        }
        cursor.moveToFirst();
        try {
            // The cursor is closed in the finally block whether or not reading the value succeeds.
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    void addNextFragment(final Bitmap croppedBitmap) {
        // The cast requires the host to be a NewPhotoActivity.
        final NewPhotoActivity activity = (NewPhotoActivity) getActivity();
        activity.setCurrentBitmap(croppedBitmap);
        final EyesAndMouthFragment fragment = new EyesAndMouthFragment();
        // Added over the whole content area and put on the back stack, so Back returns to this
        // fragment.
        getFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(CameraFragment.class.getName()).commit();
    }

    @OnClick(R.id.btn_photo_capture)
    public void takePicture() {
        try {
            // Touches are blocked before capture. If capture throws, the catch posts the unblock.
            disableUI();
            capture();
            // Set only after the capture starts without throwing.
            ALAppController.isImageCaptured = true;
        } catch (Exception e) {

            Toast.makeText(getActivity(), "Camera is inaccessible. If the problem persists, restart your device.", Toast.LENGTH_LONG).show();
            enableUI();
        }
    }

    @OnClick(R.id.btn_photo_flip_camera)
    public void flipCamera() {
        try {
            // The current camera is released before the other one is opened.
            mPreview.releaseCamera();

            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(mActiveCameraId, cameraInfo);
            // Asks for the opposite facing, e.g. back when the current camera faces front, passing
            // the current id as the second argument.
            mActiveCameraId = mPreview.getCameraId(cameraInfo.facing ==
                    Camera.CameraInfo.CAMERA_FACING_BACK ?
                    Camera.CameraInfo.CAMERA_FACING_FRONT :
                    Camera.CameraInfo.CAMERA_FACING_BACK,
                    mActiveCameraId);
            mPreview.setCameraId(mActiveCameraId);
        } catch (final Exception ex) {

            Toast.makeText(getActivity(), "Unable to flip the camera", Toast.LENGTH_LONG).show();

        }
    }

    class DisableUiTask implements Runnable {
        @Override
        public void run() {
            // FLAG_NOT_TOUCHABLE makes the whole window ignore touches, so no button responds
            // while a picture is being taken.
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    class EnableUiTask implements Runnable {
        @Override
        public void run() {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    void disableUI() {
        // Posted rather than run directly, so the flag change runs on the handler's thread after
        // the current click handler returns.
        handler.post(new DisableUiTask());
    }

    void enableUI() {
        handler.post(new EnableUiTask());
    }

    /**
     * Opens the camera when the handler runs it; a failure is printed and the preview is left
     * without a camera.
     */
    class SetCameraIdTask implements Runnable {
        @Override
        public void run() {
            try {
                openCamera();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class ShowPictureBoxTask implements Runnable {
        @Override
        public void run() {
            mPictureBox.setVisibility(View.VISIBLE);
        }
    }

    class PictureTakenCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(final byte[] data, final Camera camera) {

            final Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mActiveCameraId, info);

            // Front-camera bytes are turned 270 degrees and back-camera bytes 90 before the
            // converter scales, crops and rotates them.
            final float angle = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270f : 90f;
            addNextFragment(ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes(angle, data));
        }
    }

    /**
     * Passed to Preview.takePicture by capture.
     */
    private Camera.PictureCallback mPicture = new PictureTakenCallback();
}
