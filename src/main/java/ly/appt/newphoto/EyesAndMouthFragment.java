/*
 * Lets the user place eye and mouth points on the current photo, then hands them to the effects
 * step. onViewCreated reads the activity's bitmap and pops back if it is missing or recycled;
 * otherwise it records the bitmap height, disables ear points, shows the bitmap and sizes both
 * views with scaleLargeView. The next button logs an event and calls nextStep, which blocks
 * touches, builds FaceVectors from the touch view, rescales them, stores them and a new
 * EffectsFragment on NewPhotoActivity, and swaps fragments. Separately, a background thread keeps
 * reloading the banner ad until onDestroyView interrupts it.
 */
package ly.appt.newphoto;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.heavendevils.monster.R;

import ly.appt.ALAppController;
import ly.appt.EyesAndMouthView;
import ly.appt.model.FaceVectors;

public class EyesAndMouthFragment extends LargeViewFragment {

    private static final String TAG = EyesAndMouthFragment.class.getSimpleName();

    @BindView(R.id.eyes_and_mouth_touch_view)
    EyesAndMouthView mEyesAndMouthTouchView;

    @BindView(R.id.preview_image)
    ImageView previewImageView;

    /**
     * Pixel height of the activity's bitmap, set in onViewCreated and used in nextStep; it stays 0
     * if no usable bitmap was found.
     */
    private int bitmapHeight;

    private AdView adView;
    /**
     * Runs the banner refresh loop; it must be interrupted in onDestroyView or it outlives the
     * view.
     */
    private Thread refreshAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eyes_and_mouth, container, false);
        ButterKnife.bind(this, view);

        // The banner_fb string resource is passed as the ad placement id.
        adView = new AdView(this.getActivity(), this.getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.banner_container);
        // Add the ad view to the layout
        adContainer.addView(adView);
        // Request an ad
        adView.loadAd();
        // Reload the banner every 15 seconds until onDestroyView interrupts it
        refreshAd = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // An interrupt during this sleep throws InterruptedException, which is the
                        // loop's only exit.
                        Thread.sleep(1000 * 15);
                        // loadAd touches the view, so it is posted to the UI thread.
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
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


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Wakes the sleeping refresh thread so it returns.
        refreshAd.interrupt();
    }

    public void highlightImageButton(Button myButton, boolean highlight) {
        if (highlight) {
            // 0x77000000 is black at about 47% alpha; invalidate forces the redraw.
            myButton.setBackgroundColor(0x77000000);
            myButton.invalidate();
        } else {
            myButton.setBackgroundColor(Color.TRANSPARENT);
            myButton.invalidate();
        }
    }

    @OnClick(R.id.btn_back)
    public void backClicked() {
        getFragmentManager().popBackStack();
    }

    @OnClick(R.id.btn_next)
    public void onNextClick() {
        String content_format;
        // The event records whether the photo came from the camera or from an upload.
        if (ALAppController.isImageCaptured) {
            content_format = "capture_image";
        } else {
            content_format = "upload_image";
        }

        // Initialises analytics once, before the first event is logged.
        if (!ALAppController.didInitTapstream) {
            ALAppController.initTapstream(getActivity().getApplication());
        }
        Bundle bundle = new Bundle();
        bundle.putString("content_format", content_format);
        ALAppController.logEvent(getActivity(), "effect_creation", bundle);

        // This path always passes false, so setIsMale receives false.
        nextStep(false);

    }

    private void nextStep(boolean isMale) {
        // Block touches until the next fragment's view is created
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        ((NewPhotoActivity) getActivity()).setIsMale(isMale);

        // All points are in touch view pixels, including the ear points, even though ears are
        // disabled in onViewCreated.
        FaceVectors faceVectors = new FaceVectors(mEyesAndMouthTouchView.getLeftEyePoint(),
                mEyesAndMouthTouchView.getLeftEarPoint(),
                mEyesAndMouthTouchView.getRightEyePoint(),
                mEyesAndMouthTouchView.getRightEarPoint(),
                mEyesAndMouthTouchView.getMouthPoint());

        final int height = mEyesAndMouthTouchView.getHeight();

        // The view height goes first and the bitmap height second; bitmapHeight is 0 if
        // onViewCreated found no bitmap.
        faceVectors.scale(height, bitmapHeight);

        ((NewPhotoActivity) getActivity()).setCurrentFaceVectors(faceVectors);

        EffectsFragment effectFragment = new EffectsFragment();
        ((NewPhotoActivity) getActivity()).setEffectsFragment(effectFragment);

        // Adding to the back stack lets a back press pop EffectsFragment and return here.
        getFragmentManager().beginTransaction().replace(android.R.id.content, effectFragment).addToBackStack(null).commit();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final Bitmap currentBitmap = ((NewPhotoActivity) getActivity()).getCurrentBitmap();

        // A missing or recycled bitmap cannot be drawn, so the user is sent back to retake the
        // photo.
        if (currentBitmap == null || currentBitmap.isRecycled()) {
            Toast.makeText(getActivity(), "Please retake photo", Toast.LENGTH_LONG).show();
            getActivity().getFragmentManager().popBackStack();
        } else {
            bitmapHeight = currentBitmap.getHeight();

            mEyesAndMouthTouchView.setEarsEnabled(false);

            mEyesAndMouthTouchView.setPreviewImageBitmap(currentBitmap);

            // Both views get the same square size, so the touch overlay lines up with the preview.
            scaleLargeView(mEyesAndMouthTouchView);
            scaleLargeView(previewImageView);
        }

        // Runs in both branches so touches are never left blocked; posting delays the clear until
        // the current main-thread work finishes.
        Handler handler = new Handler();
        handler.post(new ClearFlagRunnable());
    }

    /**
     * Now that the View for the fragment has been created, clear the flags which are used to block user input to
     * previous fragments.
     */
    class ClearFlagRunnable implements Runnable {
        @Override
        public void run() {
            // The runnable can run after the fragment is detached, when getActivity returns null.
            if (getActivity() != null) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        }
    }

}
