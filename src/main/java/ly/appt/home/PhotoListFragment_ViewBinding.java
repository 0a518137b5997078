/*
 * Connects PhotoListFragment's bound fields and click methods to views in its inflated layout, and
 * undoes that in unbind. The constructor finds each view by id, sets the list and camera button
 * fields on the fragment, and attaches debounced listeners that call the matching fragment method.
 * Every view given a listener is kept in a field so unbind can detach it. unbind may run only
 * once; a second call throws.
 */
package ly.appt.home;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.Unbinder;

import com.heavendevils.monster.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PhotoListFragment_ViewBinding<T extends PhotoListFragment> implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  private View cameraButtonView;

  private View settingsButtonView;

  private View storeButtonView;

  private View promoButtonView;

  private View moreAppsButtonView;

  private View supportButtonView;

  private View tosButtonView;

  private View privacyButtonView;

  public PhotoListFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The findRequiredView lookups throw an exception naming the field or method when the id is
    // missing from the layout.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview_photos, "field 'mListView'", ListView.class);
    // The camera button is both a bound field and a click target, so the one view found is cast
    // for the field and also kept for the listener.
    view = Utils.findRequiredView(source, R.id.btn_camera, "field 'cameraButton' and method 'onCameraClicked'");
    target.cameraButton = Utils.castView(view, R.id.btn_camera, "field 'cameraButton'", ImageButton.class);
    cameraButtonView = view;
    // DebouncingOnClickListener ignores clicks that come in rapid succession, so one tap does not
    // start the action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCameraClicked();
      }
    });
    // The remaining ids only carry click methods, so no fragment field is set for them.
    view = Utils.findRequiredView(source, R.id.settingsButton, "method 'onSettingsClicked'");
    settingsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSettingsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_store, "method 'onStoreClicked'");
    storeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStoreClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_promo, "method 'onPromoButtonClicked'");
    promoButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPromoButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.moreAppsButton, "method 'onMoreAppsClicked'");
    moreAppsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoreAppsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.supportButton, "method 'onSupportClicked'");
    supportButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSupportClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tosButton, "method 'onToSClicked'");
    tosButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onToSClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.privacyButton, "method 'onPrivacyClicked'");
    privacyButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPrivacyClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fragment's fields and every listener drops the references between the views and
    // the fragment.
    target.mListView = null;
    target.cameraButton = null;

    cameraButtonView.setOnClickListener(null);
    cameraButtonView = null;
    settingsButtonView.setOnClickListener(null);
    settingsButtonView = null;
    storeButtonView.setOnClickListener(null);
    storeButtonView = null;
    promoButtonView.setOnClickListener(null);
    promoButtonView = null;
    moreAppsButtonView.setOnClickListener(null);
    moreAppsButtonView = null;
    supportButtonView.setOnClickListener(null);
    supportButtonView = null;
    tosButtonView.setOnClickListener(null);
    tosButtonView = null;
    privacyButtonView.setOnClickListener(null);
    privacyButtonView = null;

    // Marks the bindings as cleared for the check at the top of unbind.
    this.target = null;
  }
}
