/*
 * Binds EffectsFragment's views for ButterKnife. The constructor stores the GL view, a
 * placeholder, two buttons, four effect scroll views and a tutorial image in the fragment's
 * fields. It wires the share and edit-apply buttons to shareButtonClick and editApplyButtonClick
 * through debouncing listeners. unbind clears every field it set, detaches both listeners and can
 * run only once.
 */
package ly.appt.newphoto;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.heavendevils.monster.R;

import ly.appt.GLView;
import ly.appt.effectpicker.EffectsHorizontalScrollView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EffectsFragment_ViewBinding<T extends EffectsFragment> implements Unbinder {
  /**
   * Set to null by unbind; calling unbind again throws.
   */
  protected T target;

  private View shareView;

  private View editApplyView;

  public EffectsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mGlView = Utils.findRequiredViewAsType(source, R.id.glTestView, "field 'mGlView'", GLView.class);
    // The view with id preview is stored as an untyped placeholder, with no class check.
    target.mPlaceHolder = Utils.findRequiredView(source, R.id.preview, "field 'mPlaceHolder'");
    view = Utils.findRequiredView(source, R.id.shareButton, "field 'shareButton' and method 'shareButtonClick'");
    target.shareButton = Utils.castView(view, R.id.shareButton, "field 'shareButton'", ImageButton.class);
    shareView = view;
    // Debouncing ignores a click that arrives before the previous one has been handled, so a
    // double tap shares once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.shareButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_apply_button, "field 'editApplyButton' and method 'editApplyButtonClick'");
    target.editApplyButton = Utils.castView(view, R.id.edit_apply_button, "field 'editApplyButton'", ImageButton.class);
    editApplyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.editApplyButtonClick();
      }
    });
    // The four scroll views share one class and differ only by id; each lookup throws if its id is
    // missing.
    target.mEffectsHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.effects_scroll_view, "field 'mEffectsHorizontalScrollView'", EffectsHorizontalScrollView.class);
    target.mDetailHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.detail_scroll_view, "field 'mDetailHorizontalScrollView'", EffectsHorizontalScrollView.class);
    target.mMixHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.mix_scroll_view, "field 'mMixHorizontalScrollView'", EffectsHorizontalScrollView.class);
    target.mVideoHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.video_scroll_view, "field 'mVideoHorizontalScrollView'", EffectsHorizontalScrollView.class);
    target.mTapTutorialImageView = Utils.findRequiredViewAsType(source, R.id.tapTutorialImage, "field 'mTapTutorialImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mGlView = null;
    target.mPlaceHolder = null;
    target.shareButton = null;
    target.editApplyButton = null;
    target.mEffectsHorizontalScrollView = null;
    target.mDetailHorizontalScrollView = null;
    target.mMixHorizontalScrollView = null;
    target.mVideoHorizontalScrollView = null;
    target.mTapTutorialImageView = null;

    // Listeners are removed so the buttons stop calling into the fragment after unbind.
    shareView.setOnClickListener(null);
    shareView = null;
    editApplyView.setOnClickListener(null);
    editApplyView = null;

    this.target = null;
  }
}
