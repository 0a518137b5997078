/*
 * Connects the fragment's annotated fields and click methods to views in its inflated layout, and
 * undoes that in unbind. The constructor looks up each required view by id, which fails with the
 * given description if the view is missing. It assigns the touch view and preview image, then
 * routes the back and next buttons to backClicked and onNextClick through debouncing listeners.
 * unbind clears every field and listener, and a second call throws.
 */
package ly.appt.newphoto;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.facebook.ads.InterstitialAd;
import com.heavendevils.monster.R;

import ly.appt.EyesAndMouthView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EyesAndMouthFragment_ViewBinding<T extends EyesAndMouthFragment> implements Unbinder {

    protected T target;
    private View backButtonView;
    private View nextButtonView;
    private InterstitialAd interstitialAd;


    public EyesAndMouthFragment_ViewBinding(final T target, View source) {
        this.target = target;
        target.mEyesAndMouthTouchView = Utils.findRequiredViewAsType(source, R.id.eyes_and_mouth_touch_view, "field 'mEyesAndMouthTouchView'", EyesAndMouthView.class);
        target.previewImageView = Utils.findRequiredViewAsType(source, R.id.preview_image, "field 'previewImageView'", ImageView.class);

        backButtonView = Utils.findRequiredView(source, R.id.btn_back, "method 'backClicked'");
        // The debouncing listener collapses rapid repeat clicks into one, so popBackStack or
        // onNextClick fires once per tap.
        backButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.backClicked();
            }
        });
        nextButtonView = Utils.findRequiredView(source, R.id.btn_next, "method 'onNextClick'");
        nextButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onNextClick();
            }
        });

    }


    @Override
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mEyesAndMouthTouchView = null;
        target.previewImageView = null;

        // Removing the listeners drops the anonymous classes' hold on target.
        backButtonView.setOnClickListener(null);
        backButtonView = null;
        nextButtonView.setOnClickListener(null);
        nextButtonView = null;

        this.target = null;
    }
}
