/*
 * Binds CameraFragment2's views for ButterKnife. The constructor finds each required view in the
 * inflated layout, stores it in the fragment's fields, and wires four buttons to takePicture,
 * backClicked, flipCamera and galleryClicked through debouncing listeners. It keeps its own
 * references to those four views so that unbind can detach their listeners. unbind nulls every
 * field the constructor set and can run only once.
 */
package ly.appt.newphoto;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.Unbinder;

import com.heavendevils.monster.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CameraFragment2_ViewBinding<T extends CameraFragment2> implements Unbinder {
  /**
   * Set to null by unbind; a second unbind then throws.
   */
  protected T target;

  private View photoCaptureView;

  private View backView;

  private View flipCameraView;

  private View galleryView;

  public CameraFragment2_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each findRequired call throws if the id is missing or the view has the wrong type, so the
    // layout must contain every one of these ids.
    target.cameraFragment2 = Utils.findRequiredViewAsType(source, R.id.cameraFragment2, "field 'cameraFragment2'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_photo_capture2, "field 'mButtonPhotoCapture' and method 'takePicture'");
    target.mButtonPhotoCapture = Utils.castView(view, R.id.btn_photo_capture2, "field 'mButtonPhotoCapture'", ImageButton.class);
    photoCaptureView = view;
    // The debouncing listener ignores a second click that arrives before the first has been
    // handled, so a quick double tap triggers one capture.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.takePicture();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back2, "field 'mBackButton' and method 'backClicked'");
    target.mBackButton = Utils.castView(view, R.id.btn_back2, "field 'mBackButton'", ImageButton.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_photo_flip_camera2, "field 'mButtonFlipCamera' and method 'flipCamera'");
    target.mButtonFlipCamera = Utils.castView(view, R.id.btn_photo_flip_camera2, "field 'mButtonFlipCamera'", ImageButton.class);
    flipCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.flipCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_gallery2, "field 'mButtonGallery' and method 'galleryClicked'");
    target.mButtonGallery = Utils.castView(view, R.id.btn_gallery2, "field 'mButtonGallery'", ImageButton.class);
    galleryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.galleryClicked();
      }
    });
    // The picture box is stored as a plain View, with no type check.
    target.mPictureBox = Utils.findRequiredView(source, R.id.faceFrame2, "field 'mPictureBox'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cameraFragment2 = null;
    target.mButtonPhotoCapture = null;
    target.mBackButton = null;
    target.mButtonFlipCamera = null;
    target.mButtonGallery = null;
    target.mPictureBox = null;

    // Listeners are removed so these views no longer call into the fragment after unbind.
    photoCaptureView.setOnClickListener(null);
    photoCaptureView = null;
    backView.setOnClickListener(null);
    backView = null;
    flipCameraView.setOnClickListener(null);
    flipCameraView = null;
    galleryView.setOnClickListener(null);
    galleryView = null;

    this.target = null;
  }
}
