/*
 * Binds CameraFragment's views for ButterKnife. The constructor stores the frame, the Preview,
 * four buttons and the picture box in the fragment's fields. It routes the four buttons' clicks to
 * takePicture, backClicked, flipCamera and galleryClicked through debouncing listeners. unbind
 * nulls every field it set, detaches the four listeners and drops its own references, and it can
 * run only once.
 */
package ly.appt.newphoto;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.Unbinder;

import com.heavendevils.monster.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CameraFragment_ViewBinding<T extends CameraFragment> implements Unbinder {
  /**
   * Set to null by unbind, which makes a second call throw.
   */
  protected T target;

  private View photoCaptureView;

  private View backView;

  private View flipCameraView;

  private View galleryView;

  public CameraFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Lookups throw at bind time when an id is missing or the view is not of the stated class.
    target.cameraFragment = Utils.findRequiredViewAsType(source, R.id.cameraFragment, "field 'cameraFragment'", FrameLayout.class);
    // The preview view must be a Preview instance; anything else fails the type check here.
    target.mPreview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'mPreview'", Preview.class);
    view = Utils.findRequiredView(source, R.id.btn_photo_capture, "field 'mButtonPhotoCapture' and method 'takePicture'");
    target.mButtonPhotoCapture = Utils.castView(view, R.id.btn_photo_capture, "field 'mButtonPhotoCapture'", ImageButton.class);
    photoCaptureView = view;
    // Debouncing drops a second click that arrives before the first has been handled, so a quick
    // double tap does not start two captures.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.takePicture();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'mBackButton' and method 'backClicked'");
    target.mBackButton = Utils.castView(view, R.id.btn_back, "field 'mBackButton'", ImageButton.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_photo_flip_camera, "field 'mButtonFlipCamera' and method 'flipCamera'");
    target.mButtonFlipCamera = Utils.castView(view, R.id.btn_photo_flip_camera, "field 'mButtonFlipCamera'", ImageButton.class);
    flipCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.flipCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_gallery, "field 'mButtonGallery' and method 'galleryClicked'");
    target.mButtonGallery = Utils.castView(view, R.id.btn_gallery, "field 'mButtonGallery'", ImageButton.class);
    galleryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.galleryClicked();
      }
    });
    // Stored untyped; only its visibility is changed by the fragment.
    target.mPictureBox = Utils.findRequiredView(source, R.id.faceFrame, "field 'mPictureBox'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cameraFragment = null;
    target.mPreview = null;
    target.mButtonPhotoCapture = null;
    target.mBackButton = null;
    target.mButtonFlipCamera = null;
    target.mButtonGallery = null;
    target.mPictureBox = null;

    // The four views are kept only so their listeners can be detached here.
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
