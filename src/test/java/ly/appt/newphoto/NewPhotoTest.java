/*
 * Drives NewPhotoActivity through each photo source up to the eyes-and-mouth screen and on to
 * effects: a gallery pick, a device camera app writing to a file provider URI, the legacy Camera
 * preview and capture, and the camera2 screen. The static helpers jpeg, photoFile, shown, click
 * and pickFromGallery are also used by EffectsTest. ALAppController.shouldLaunchPhotoGallery
 * selects the gallery path. setUp clears that flag and the shadow camera list so each test picks
 * its own source, while pickFromGallery leaves the flag set. Tests that tear screens down first
 * snapshot the running threads and then wait for the screens' threads to stop.
 */
package ly.appt.newphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;

import com.heavendevils.monster.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import ly.appt.ALAppController;
import ly.appt.EyesAndMouthView;
import ly.appt.Wait;
import ly.appt.datamanager.DataManager;
import ly.appt.model.FaceVectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class NewPhotoTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DataManager.initialize(app);
        ALAppController.shouldLaunchPhotoGallery = false;
        ShadowCamera.clearCameraInfo();
    }

    /** A face-sized photo: a landscape JPEG with a light oval on a dark ground. */
    static byte[] jpeg() {
        // An 800 by 600 image with the oval spanning x 250 to 550 and y 100 to 500 on dark grey,
        // compressed at quality 90. Its 4:3 shape lets tests see how a landscape photo is fitted
        // into the square.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(Color.rgb(230, 190, 160));
        canvas.drawOval(250, 100, 550, 500, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static Uri photoFile(Application app) throws Exception {
        // Written to the cache dir as face.jpg on each call, replacing any earlier one, and handed
        // out as a file URI like a gallery result.
        File file = new File(app.getCacheDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg());
        }
        return Uri.fromFile(file);
    }

    /**
     * The fragment in the activity's content container, or null when none is attached.
     */
    public static Fragment shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Every click is followed by a 10 ms Wait.step before the caller checks anything.
     */
    public static void click(View view) {
        view.performClick();
        Wait.step(10);
    }

    /** Picks a photo from the gallery and waits for the eyes-and-mouth screen. */
    public static ActivityController<NewPhotoActivity> pickFromGallery(Application app) throws Exception {
        // The flag makes the new activity start an ACTION_PICK for a result. The test answers it
        // with the photo's URI and leaves the flag set.
        ALAppController.shouldLaunchPhotoGallery = true;
        ActivityController<NewPhotoActivity> controller = Robolectric.buildActivity(NewPhotoActivity.class).setup();
        NewPhotoActivity activity = controller.get();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photoFile(app)));
        Wait.until(() -> shown(activity) instanceof EyesAndMouthFragment && shown(activity).getView() != null);
        return controller;
    }

    @Test
    public void galleryPhotoComesAsSquareAndCancelCloses() throws Exception {
        NewPhotoActivity activity = pickFromGallery(app).get();
        Bitmap square = activity.getCurrentBitmap();
        // The picked photo comes out as a 512 by 512 bitmap.
        assertEquals(512, square.getWidth());
        assertEquals(512, square.getHeight());

        // The flag is still set from pickFromGallery, so this activity also starts a pick.
        // Cancelling with no data finishes it with RESULT_CANCELED.
        NewPhotoActivity cancelled = Robolectric.buildActivity(NewPhotoActivity.class).setup().get();
        Intent pick = shadowOf(cancelled).getNextStartedActivityForResult().intent;
        shadowOf(cancelled).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void deviceCameraWritesToFileProviderUri() throws Exception {
        // A camera app that answers IMAGE_CAPTURE, together with both permissions, makes
        // shouldLaunchDeviceCamera true.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(camera, filter);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(ALAppController.shouldLaunchDeviceCamera());

        ActivityController<NewPhotoActivity> controller = Robolectric.buildActivity(NewPhotoActivity.class).setup();
        Intent capture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content URI from the app's own provider. The test writes the JPEG to the
        // external pictures file with the same last segment, as a camera app would.
        assertEquals("content", output.getScheme());
        assertEquals("com.heavendevils.monster", output.getAuthority());
        File photo = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(photo)) {
            out.write(jpeg());
        }
        // The system recreates the activity while the camera app is in front.
        Bundle saved = new Bundle();
        // State is saved and the activity destroyed before the result arrives. The recreated
        // activity must not start another capture, and it finds the photo even though the result
        // intent carries no data.
        controller.pause().stop().saveInstanceState(saved).destroy();
        NewPhotoActivity activity = Robolectric.buildActivity(NewPhotoActivity.class).setup(saved).get();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        activity.onActivityResult(NewPhotoActivity.REQUEST_TAKE_PHOTO, Activity.RESULT_OK, new Intent());
        Wait.until(() -> shown(activity) instanceof EyesAndMouthFragment);
        Bitmap square = activity.getCurrentBitmap();
        assertEquals(512, square.getWidth());
        // The landscape photo spans the square's width, centred down it.
        assertEquals(Color.BLACK, square.getPixel(256, 5));
        assertNotEquals(Color.BLACK, square.getPixel(5, 256));
    }

    @Test
    public void legacyCameraAsksPermissionTakesPictureAndBackReturns() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Threads alive before the screens open, so the end of the test can wait for the ones the
        // screens start.
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());

        NewPhotoActivity denied = Robolectric.buildActivity(NewPhotoActivity.class).setup().get();
        // Without granted permissions the activity asks for them, and a denial shows no fragment,
        // even after 500 ms.
        assertEquals(NewPhotoActivity.APPTLY_PERMISSIONS_REQUEST, shadowOf(denied).getLastRequestedPermission().requestCode);
        denied.onRequestPermissionsResult(NewPhotoActivity.APPTLY_PERMISSIONS_REQUEST, permissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Wait.step(500);
        assertNull(shown(denied));

        ActivityController<NewPhotoActivity> controller = Robolectric.buildActivity(NewPhotoActivity.class).setup();
        NewPhotoActivity activity = controller.get();
        shadowOf(app).grantPermissions(permissions);
        activity.onRequestPermissionsResult(NewPhotoActivity.APPTLY_PERMISSIONS_REQUEST, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // CameraFragment2 also passes the instanceof CameraFragment check, so it is excluded to
        // make sure the legacy screen is shown.
        Wait.until(() -> shown(activity) instanceof CameraFragment && !(shown(activity) instanceof CameraFragment2));
        CameraFragment cameraFragment = (CameraFragment) shown(activity);
        Wait.step(500);
        // The preview's private camera is read by reflection so the test can change its parameters
        // and reach its callback.
        Field previewCamera = Preview.class.getDeclaredField("mCamera");
        previewCamera.setAccessible(true);
        Camera camera = (Camera) previewCamera.get(cameraFragment.mPreview);
        assertNotNull(camera);
        // A preview size fits the screen but no picture size does: the camera keeps its own picture
        // size and the preview still lays out.
        shadowOf(camera.getParameters()).addSupportedPreviewSize(320, 320);
        camera.getParameters().set("picture-size-values", "4000x3000");
        cameraFragment.mPreview.requestLayout();
        Wait.step(10);
        assertTrue(cameraFragment.mPreview.getMeasuredHeight() > 0);

        // After the capture click, the JPEG callback held in Camera's private field is called with
        // the test photo, and the result shows as a square 512 high.
        click(activity.findViewById(R.id.btn_photo_capture));
        // The device hands the JPEG to the callback that the capture registered.
        Field jpegCallback = Camera.class.getDeclaredField("mJpegCallback");
        jpegCallback.setAccessible(true);
        ((Camera.PictureCallback) jpegCallback.get(camera)).onPictureTaken(jpeg(), camera);
        Wait.until(() -> shown(activity) instanceof EyesAndMouthFragment && shown(activity).getView() != null);
        assertEquals(512, activity.getCurrentBitmap().getHeight());

        click(shown(activity).getView().findViewById(R.id.btn_back));
        // Back returns to the same CameraFragment instance, not a new one.
        Wait.until(() -> shown(activity) == cameraFragment);
        // A photo picked from the camera screen's gallery comes as the square too.
        click(activity.findViewById(R.id.btn_gallery));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photoFile(app)));
        Wait.until(() -> shown(activity) instanceof EyesAndMouthFragment);
        assertEquals(512, activity.getCurrentBitmap().getWidth());
        // The banner reloads stop with the screens.
        controller.pause().stop().destroy();
        Wait.untilStopped(before, CameraFragment.class);
        Wait.untilStopped(before, EyesAndMouthFragment.class);
    }

    @Test
    public void camera2AboveLegacyShowsCameraFragment2() {
        // A camera2 device at FULL level plus a legacy back camera, with permissions granted,
        // selects CameraFragment2.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadowOf((CameraManager) app.getSystemService(CameraManager.class)).addCamera("0", characteristics);
        Camera.CameraInfo back = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        NewPhotoActivity activity = Robolectric.buildActivity(NewPhotoActivity.class).setup().get();
        Wait.until(() -> shown(activity) instanceof CameraFragment2);
        assertNotNull(activity.findViewById(R.id.btn_photo_capture2));
    }

    @Test
    public void markersDrag() throws Exception {
        NewPhotoActivity activity = pickFromGallery(app).get();
        Wait.step(500);
        View touchView = activity.findViewById(R.id.eyes_and_mouth_touch_view);
        View mouth = activity.findViewById(R.id.mouth);
        // The drag starts at the mouth's centre and moves 30 px down, and the mouth's top must
        // move by the same 30 px.
        float x = mouth.getLeft() + mouth.getWidth() / 2f;
        float y = mouth.getTop() + mouth.getHeight() / 2f;
        int top = mouth.getTop();
        long t = SystemClock.uptimeMillis();
        touchView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        touchView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + 30, 0));
        touchView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + 30, 0));
        assertEquals(top + 30, mouth.getTop());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nextHandsScaledFaceToEffectsAndRecreationKeepsIt() throws Exception {
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        ActivityController<NewPhotoActivity> controller = pickFromGallery(app);
        NewPhotoActivity activity = controller.get();
        Wait.step(500);
        EyesAndMouthView touchView = (EyesAndMouthView) activity.findViewById(R.id.eyes_and_mouth_touch_view);
        View leftEye = activity.findViewById(R.id.eye_left);
        View mouth = activity.findViewById(R.id.mouth);
        // Marker positions are in view pixels, and the face vectors scale them by 512 over the
        // view height using integer math. For example, an eye centre at x 300 in a view 1024 high
        // gives 150.
        int viewHeight = touchView.getHeight();
        int leftEyeX = (int) (ViewCompat.getX(leftEye) + leftEye.getWidth() / 2);
        int mouthY = (int) (ViewCompat.getY(mouth) + mouth.getHeight() / 2);

        click(activity.findViewById(R.id.btn_next));
        Wait.until(() -> shown(activity) instanceof EffectsFragment);
        FaceVectors face = activity.getCurrentFaceVectors();
        assertEquals(leftEyeX * 512 / viewHeight, face.leftEye.x);
        assertEquals(mouthY * 512 / viewHeight, face.mouth.y);
        // A view exactly 512 high would make the scaling a no-op, so the test requires another
        // size.
        assertFalse(viewHeight == 512);

        // The saved state goes through a parcel, as when the system recreates the activity.
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // Writing the bundle to a parcel and reading it back checks that the face vectors survive
        // real parcelling. The class loader is set so FaceVectors can be rebuilt.
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle state = Bundle.CREATOR.createFromParcel(parcel);
        state.setClassLoader(FaceVectors.class.getClassLoader());
        controller.pause().stop().destroy();
        Wait.untilStopped(before, EffectsFragment.class);
        NewPhotoActivity recreated = Robolectric.buildActivity(NewPhotoActivity.class).setup(state).get();
        FaceVectors restored = recreated.getCurrentFaceVectors();
        assertNotNull(restored);
        assertEquals(face.leftEye, restored.leftEye);
        // The effects screen stays, and the gallery does not open again.
        assertSame(recreated.mEffectsFragment, shown(recreated));
        assertTrue(shown(recreated) instanceof EffectsFragment);
        assertNull(shadowOf(recreated).getNextStartedActivityForResult());
    }
}
