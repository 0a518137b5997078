/*
 * Runs the photo effect editor screen. It builds a rendering model, either from a saved image
 * named in the launching intent or from the host activity's bitmap and face data, hands it to the
 * GL view and fills the effect pickers. An effect tap passes a purchase check and an interstitial
 * counter before the model gets the new effect. Going back either cancels an open edit, finishes
 * unchanged, or blocks touches and saves the working image on background threads before finishing
 * with RESULT_OK. The share popup exports a photo, video or GIF through the model, waits on
 * background threads, then shows a custom chooser of ACTION_SEND targets, with mModel, handler and
 * several flags shared across those threads.
 */
package ly.appt.newphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.heavendevils.monster.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.GLView;
import ly.appt.IAB.IABSupport;
import ly.appt.IAB.IABSupportCallback;
import ly.appt.blazar.AppModelFactory;
import ly.appt.blazar.Model;
import ly.appt.datamanager.DataManager;
import ly.appt.datamanager.StorageHelper;
import ly.appt.effectpicker.EffectView;
import ly.appt.effectpicker.EffectsHorizontalScrollView;
import ly.appt.model.AppEffectFactory;
import ly.appt.model.Effect;

/**
 * onViewCreated casts the host to NewPhotoActivity, and the new-image path of onCreateView reads
 * its bitmap, face vectors and gender flag, so the fragment must live in that activity. Popup menu
 * clicks come from the share popup, and effect clicks come from all four pickers.
 */
public class EffectsFragment extends LargeViewFragment
        implements
        PopupMenu.OnMenuItemClickListener,
        EffectsHorizontalScrollView.OnEffectClickListener {
    // CONSTANTS
    private static final String TAG = EffectsFragment.class.getSimpleName();

    /**
     * All effects from AppEffectFactory. The main picker shows them, and onCreateView searches
     * them for the instance whose class matches the initial effect.
     */
    private Effect[] mEffects;
    /**
     * The effect last handed to mModel, or null when no initial effect class matched.
     * onEffectClick replaces it only after the purchase check passes and any interstitial has
     * closed.
     */
    private Effect mSelectedEffect;
    /**
     * Rendering model used by every handler and background thread here. It stays null if setup in
     * onCreateView fails before it is assigned.
     */
    private Model mModel;
    /**
     * Built with the fragment, so it posts to the looper of the thread that constructed the
     * fragment. Background threads use it to get back to that thread for saving, finishing and
     * opening share sheets.
     */
    Handler handler = new Handler();
    /**
     * Set while a purchase flow is starting so that repeated taps open only one. enableShowingIAP
     * clears it about 500 ms later.
     */
    private boolean isShowingIAP = false;
    /**
     * Path of the saved image being edited, taken from the intent's EXTRA_KEY_IMAGE. When
     * non-null, loading, feature-point storage, saving and back navigation all take their
     * edit-existing branches.
     */
    private String mPathFromIntent = null;
    /**
     * Set true when the image is handed to another app. The share dialog's Done and cancel
     * handlers set it back to false.
     */
    public boolean mShared = false;
    /**
     * Copied into the model only on the edit-existing path of onCreateView, so it must be set
     * before the view is created.
     */
    public boolean shouldLaunchShareMenu = false;
    boolean shouldShowMessengerDialog = false;
    /**
     * Effect changes counted since the last interstitial, starting at 1. onEffectClick shows an ad
     * once this reaches 3 and an ad has loaded.
     */
    private int count = 1;
    private AdView adView;
    /**
     * Banner refresh loop, started in onCreateView and interrupted in onDestroyView.
     */
    private Thread refreshAd;
    /**
     * Replaced by a fresh instance on each loadInit call.
     */
    private InterstitialAd interstitialAd;

    /**
     * Share targets in the same order as the chooser rows, so a tapped row position indexes this
     * list directly. Rebuilt on each launchShareMenu call.
     */
    List<ResolveInfo> appInfo;
    /**
     * Set by launchShareMenu and put into shareIntent as EXTRA_TEXT.
     */
    String shareBody;
    /**
     * Set by launchShareMenu from the app name and put into shareIntent as EXTRA_SUBJECT.
     */
    String shareSubject;
    /**
     * File URI of the exported media, set by launchShareMenu and later passed to the Facebook
     * profile deep-link methods.
     */
    Uri imgUri = null;
    /**
     * ACTION_SEND intent built by launchShareMenu. The chooser pins its package, and
     * startShareIntent then launches it.
     */
    Intent shareIntent;
    /**
     * The chooser dialog from the most recent launchShareMenu call.
     */
    AlertDialog shareDialog;

    //BLAZAR VIEWS
    @BindView(R.id.preview) public View mPlaceHolder;
    /**
     * Receives mModel through initRenderer. getGLViewWidth and getGLViewHeight report its size.
     */
    @BindView(R.id.glTestView) GLView mGlView;
    /**
     * All four pickers send taps to onEffectClick, but onActivityCreated fills only this one with
     * mEffects. The model's updateEffectsHorizontalScrollView runs afterwards.
     */
    @BindView(R.id.effects_scroll_view) EffectsHorizontalScrollView mEffectsHorizontalScrollView;
    @BindView(R.id.detail_scroll_view) EffectsHorizontalScrollView mDetailHorizontalScrollView;
    @BindView(R.id.mix_scroll_view) EffectsHorizontalScrollView mMixHorizontalScrollView;
    @BindView(R.id.video_scroll_view) EffectsHorizontalScrollView mVideoHorizontalScrollView;


    @BindView(R.id.edit_apply_button) ImageButton editApplyButton;
    @BindView(R.id.shareButton) ImageButton shareButton;
    @BindView(R.id.tapTutorialImage) ImageView mTapTutorialImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_effects, container, false);

        //Load Interstitial ads
        loadInit();

        // FACEBOOK ADS BOTTOM
        adView = new AdView(getActivity(), getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
        // Found with findViewById because the ButterKnife bindings are not set until bind runs
        // just below.
        LinearLayout adContainer = (LinearLayout) rootView.findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
        // Must come before the rendering setup below, which uses shareButton and mGlView.
        ButterKnife.bind(this, rootView);
        scaleBlazarView(mGlView);
        //BEGIN REAL BLAZAR RENDERING SETUP
        try {

            // === Determine if we are editing an existing image ===
            Class<?> initialEffectClass = null;
            // An EXTRA_KEY_IMAGE extra means an existing saved image is being edited. The model is
            // loaded from disk rather than built from the activity's current bitmap.
            if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().containsKey(NewPhotoActivity.EXTRA_KEY_IMAGE)) {
                // The saved image is first made the working image, and the model is then loaded
                // from the working path rather than from the original location.
                mPathFromIntent = getActivity().getIntent().getExtras().getString(NewPhotoActivity.EXTRA_KEY_IMAGE);
                DataManager.loadWorkingImage(mPathFromIntent);
                mModel = AppModelFactory.load(getActivity(),
                        DataManager.getWorkingImagePath());
                // A loaded model may carry no effect, leaving initialEffectClass null so that no
                // effect is preselected.
                if (mModel.getEffect() != null) {
                    initialEffectClass = mModel.getEffect().getClass();
                }
                // Editing a saved image shows a share icon, while a new image gets the check mark
                // icon in the other branch.
                shareButton.setImageResource(R.drawable.android_share_icon);
                mModel.shouldLaunchShareMenu = shouldLaunchShareMenu;
            } else {
                // === Determine the initial effect to set ===
                String initialMode = getResources().
                        getString(R.string.default_effect);
                // An empty default_effect resource means no initial effect. An unknown class name
                // throws ClassNotFoundException into the catch below, leaving mEffects and mModel
                // null.
                if(!initialMode.equals("")) {
                    initialEffectClass = Class.forName(initialMode);
                }
                shareButton.setImageResource(R.drawable.monsterfy_check_mark_3x);
            }

            // === Get effects ===
            mEffects = AppEffectFactory.getEffects();
            mSelectedEffect = null;
            // Matches by class, because both the loaded model and the resource name give a class
            // while the pickers need the factory's own instance. The first match wins, and no
            // match leaves mSelectedEffect null.
            if (initialEffectClass != null) {
                for (Effect e : mEffects) {
                    if (e.getClass().equals(initialEffectClass)) {
                        mSelectedEffect = e;
                        break;
                    }
                }
            }

            // Only a new image needs a freshly created model, since the edit path already loaded
            // one.
            if (mPathFromIntent == null) {
                // === Create a model for rendering effects ===
                NewPhotoActivity myActivity = (NewPhotoActivity) getActivity();
                // Passes mSelectedEffect, which is null when nothing matched, along with the host
                // activity's bitmap, face vectors and gender flag.
                mModel = AppModelFactory.create(getActivity(),
                        DataManager.getWorkingImagePath(),
                        myActivity.getCurrentBitmap(),
                        myActivity.getCurrentFaceVectors(),
                        mSelectedEffect,
                        ((NewPhotoActivity) getActivity()).isMale());

            }
            // Runs on both paths. Any exception above skips it and leaves the GL view without a
            // renderer.
            mGlView.initRenderer(mModel);

        } catch (Exception e) {
            // Any setup failure ends with a log entry and a toast, and the view is still returned.
            // onActivityCreated checks for the null fields this can leave.
            Log.e(TAG, "Could not initialize Blazar rendering", e);
            Toast.makeText(getActivity(), "An error occurred setting up the animation effect",
                    Toast.LENGTH_LONG).show();
        }


        // Reload the banner ad every 15 seconds until onDestroyView interrupts it
        refreshAd = new Thread(new Runnable(){
            @Override
            public void run() {
                // The outer loop restarts the inner one after any exception other than an
                // interrupt, so refreshing resumes on the next pass. Only an interrupt ends the
                // thread.
                while (true) {
                    try {
                        while(true) {
                            Thread.sleep(15 * 1000);
                            // loadAd is posted to the UI thread because adView is a view owned by
                            // that thread.
                            getActivity().runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    adView.loadAd();
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                        // The interrupt from onDestroyView. If it lands between sleeps, the next
                        // sleep throws right away and still ends the loop here.
                        return;
                    } catch (Exception e) {

                    }
                }
            }
        });
        refreshAd.start();
        // END REAL BLAZAR RENDERING SETUP
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // mModel is null when renderer setup failed.
        if (mModel != null) {
            mModel.onViewCreated();
        }
        ((NewPhotoActivity) getActivity()).createProgressBar();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
        // Returns whether the item was consumed. Home passes on goBack's result, share only shows
        // a toast and reports false, delete reports true, and other items go to the superclass.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:

                result = goBack();
                break;

            case R.id.action_share:
                Toast snapshot_message = Toast.makeText(getActivity(), R.string.notice_taking_snapshot, Toast.LENGTH_LONG);
                snapshot_message.show();
                result = false;
                break;
            case R.id.action_delete:
                // Static nested DialogFragment so the fragment manager can recreate it. Its delete
                // handler reads the image path from the activity's intent.
                ConfirmDialog dlg = new ConfirmDialog();
                dlg.show(getFragmentManager(), "confirm_delete_dialog");
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    public boolean isNewFace() {
        return true;
    }

    /**
     * Returns true only when back was handled at once, by leaving edit mode or by finishing
     * without changes. The save path returns false, and SaveImageThread finishes the activity
     * later.
     */
    boolean goBack() {
        boolean result = false;
        Activity activity = getActivity();
        if (activity != null) {
            // If we are currently on the editor let's check what we do
            if (activity.findViewById(R.id.edit_control_view) != null && activity.findViewById(R.id.edit_control_view).getVisibility() == View.VISIBLE) {
                // The pending native edit is cancelled before leaving edit mode, so it is never
                // applied.
                mModel.getEngine().getGl2jniLib().cancelEditResult();
                mModel.exitEditMode();
                result = true;
            } else {
                // Read before prepareToGoBackToScrollView runs, so the choice below uses the state
                // from before that call.
                final boolean didChange = mModel.didChangeEffect();
                mModel.prepareToGoBackToScrollView();
                // A new image always takes the save path, even with no effect change, because
                // mPathFromIntent is null.
                if (mPathFromIntent != null && !didChange) {
                    // We are going back without changes
                    activity.setResult(Activity.RESULT_OK, new Intent());
                    activity.finish();
                    activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    result = true;

                } else {
                    // Blocks all touches on the window while saving so that no other action starts
                    // during the save. The activity finishes at the end without clearing the flag.
                    activity.getWindow().setFlags(
                            android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    );
                    new GoBackSaveThread().start();
                }
            }
        }
        return result;
    }

    /**
     * Waits off the UI thread for the thumbnail check and its delay, then hands the save back
     * through handler to buttonSaveClick.
     */
    class GoBackSaveThread extends Thread {
        @Override
        public void run() {
            try {
                Thread.sleep(50);
            } catch (Exception e) {
            }
            int delay = 0;
            // When the thumbnail had to be updated, the save is posted 1500 ms later with the
            // progress bar showing. Otherwise it is posted with no delay.
            if (mModel.updateThumbnailIfNeeded()) {
                delay = 1500;
                mModel.showProgressBar();
            }
            // Posting through handler returns to the handler's thread before buttonSaveClick
            // starts the save thread.
            handler.postDelayed(new SaveRunnable(), delay);
        }

        class SaveRunnable implements Runnable {
            @Override
            public void run() {
                buttonSaveClick();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        scaleBlazarView(mPlaceHolder);
        // mEffects or mModel is null when renderer setup threw. In that case no scroll view gets
        // effects or listeners.
        if (mEffects != null && mModel != null) {
            mEffectsHorizontalScrollView.addEffects(mEffects);
            mEffectsHorizontalScrollView.setOnEffectClickListener(this);
            mDetailHorizontalScrollView.setOnEffectClickListener(this);
            mMixHorizontalScrollView.setOnEffectClickListener(this);
            mVideoHorizontalScrollView.setOnEffectClickListener(this);
            // setSelectedEffect may receive null when no initial effect matched.
            if(mEffects.length>0){
                mEffectsHorizontalScrollView.setSelectedEffect(mSelectedEffect);
            }
            // The model refreshes the pickers only after they hold the effects and listeners set
            // above.
            mModel.updateEffectsHorizontalScrollView();
            mModel.setSelectedEffect();
        }
    }

    @Override
    public void onActivityResult(final int requestCode,
                                 final int resultCode,
                                 final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onEffectClick(final Effect effect, EffectView effectView) {
        IABSupport iab = IABSupport.getInstance();
        // For paid effects, mode 10000 opens the buy-all dialog. Any other paid effect starts a
        // purchase unless this effect or the whole set has been bought, and any exception from the
        // purchase check refuses the tap.
        if (!effect.isFree()) {
            // getEffectMode(true) returning 10000 selects the buy-all dialog. The effect is not
            // applied, and the Buy now button starts purchaseEffect.
            if (effect.getEffectMode(true) == 10000) {
                Resources res = getActivity().getResources();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle(res.getString(R.string.buyall_title)).setMessage(res.getString(R.string.buyall_message));
                alertDialogBuilder.setPositiveButton(R.string.buynow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        purchaseEffect(effect);
                    }
                });
                AlertDialog alert = alertDialogBuilder.create();
                alert.show();
                return false;
            } else {
                try {
                    if (!iab.isPurchased(effect) && !ALAppController.didPurchaseAll()) {
                        purchaseEffect(effect);
                        return false;
                    }
                } catch (Exception err) {
                    return false;
                }
            }
        }

        // Show an interstitial on every third effect change, or on the first change after that
        // once one has loaded
        if (interstitialAd.isAdLoaded()&&count>=3) {
            // Trace from count 1: the first tap makes it 2, the second makes it 3, and the third
            // shows the ad if one has loaded and resets count to 1. While no ad has loaded, count
            // keeps rising, and the next tap after loading shows it.
            count=1;
            // The tapped effect is applied only when the ad is dismissed or fails, so the render
            // changes only after the ad closes.
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    loadInit();

                    // On dismissal, loadInit has already started loading the next interstitial.
                    // The error path below applies the effect without reloading.
                    mSelectedEffect = effect;
                    mModel.setEffect(mSelectedEffect);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    mSelectedEffect = effect;
                    mModel.setEffect(mSelectedEffect);

                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }
            });
            interstitialAd.show();

        }else {
            // Counts this change toward the next interstitial and applies the effect at once.
            ++count;
            mSelectedEffect = effect;
            mModel.setEffect(mSelectedEffect);
        }
        // Calls the fragment's own onResume directly, which calls resetSnapshot on the model after
        // each accepted change.
        this.onResume();
        return true;
    }

    /**
     * Starts the in-app purchase flow at most once per 500 ms window. The success and restore
     * callbacks unlock the effect in the model, and error changes nothing.
     */
    public void purchaseEffect(final Effect effect) {
        if (!isShowingIAP) {
            isShowingIAP = true;
            try {
                IABSupport iab = IABSupport.getInstance();
                iab.purchaseEffect(getActivity(), effect, new IABSupportCallback() {

                    @Override
                    public void success() {
                        Toast.makeText(getActivity(), "Thank you!", Toast.LENGTH_LONG).show();
                        mModel.unlockEffect(effect);
                    }

                    @Override
                    public void restore() {
                        Toast.makeText(getActivity(), "You've already purchased this product.", Toast.LENGTH_LONG).show();
                        mModel.unlockEffect(effect);
                    }

                    @Override
                    public void error() {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs as soon as purchaseEffect returns or throws, not when the purchase
                // completes, so the guard lifts about 500 ms after the flow starts.
                this.enableShowingIAP();
            }
        }
    }

    /**
     * Clears isShowingIAP after a 500 ms sleep on a new thread.
     */
    void enableShowingIAP() {
        Runnable r = new ResetIapRunnable();
        Thread t = new Thread(r);
        t.start();
    }

    class ResetIapRunnable implements Runnable {
        @Override
        public void run() {
            try {
                Thread.sleep(500);
                // Posted rather than set directly so that the flag is written on the handler's
                // thread.
                handler.post(new ClearIapFlagRunnable());
            } catch (Exception e) {
            }
        }

        class ClearIapFlagRunnable implements Runnable {
            @Override
            public void run() {
                isShowingIAP = false;
            }
        }
    }


    // Allow confirmation of delete button
    public static class ConfirmDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Yes deletes the saved image and finishes the activity with RESULT_OK. No only closes
            // the dialog.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            // Set Dialog Title
            dialogBuilder.setTitle(R.string.delete_title);

            // Set Dialog Icon
            dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

            // Set Dialog Message
            dialogBuilder.setMessage(R.string.delete_message);

            // Positive/Yes Button
            dialogBuilder.setPositiveButton(R.string.action_delete, new DeleteClickListener());

            // Negative/No Button
            dialogBuilder.setNegativeButton(R.string.cancel,
                    new CancelClickListener());
            return dialogBuilder.create();
        }

        class CancelClickListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }

        class DeleteClickListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This assumes that any extras contain EXTRA_KEY_IMAGE. If extras exist without that
                // key, get() returns null and toString() throws.
                if (getActivity().getIntent().getExtras() != null) {
                    // Deleted recursively, so a directory and all of its contents are removed.
                    StorageHelper.deleteRecursive(new File(getActivity().getIntent().getExtras().get(NewPhotoActivity.EXTRA_KEY_IMAGE).toString()));
                }
                // Finishes with RESULT_OK whether or not anything was deleted.
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK, new Intent());
                    getActivity().finish();
                }

            }
        }
    }


    @OnClick(R.id.edit_apply_button)
    public void editApplyButtonClick() {
        // An edit that is too small is discarded: the model leaves edit mode, the native edit is
        // cancelled and touches are re-enabled.
        if (!mModel.didEditEnough()) {
            mModel.exitEditMode();
            mModel.getEngine().getGl2jniLib().cancelEditResult();
            getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            mModel.showProgressBar();
            // Feature points are saved in the model before the native library applies the edit
            // result.
            mModel.saveFeaturePoints();
            mModel.getEngine().getGl2jniLib().applyEditResult();

            // Save edits to persistent storage (in the working directory)
            if (mPathFromIntent != null) {
                // Only an existing image has its feature points written beside its saved path and
                // is marked didEdit.
                DataManager.saveWorkingFeaturePoints(new File(mPathFromIntent));
                mModel.didEdit = true;
            }
            // Edit mode is not left here. The flag asks the model to leave it.
            mModel.shouldExitEditMode = true;

            mModel.hideProgressBar();
        }
    }

    /**
     * Saves on a new thread and finishes the activity afterwards. goBack reaches it through
     * GoBackSaveThread and handler.
     */
    public void buttonSaveClick() {
        new SaveImageThread().start();
    }

    class SaveImageThread extends Thread {
        @Override
        public void run() {
            // Save the image, overwriting previous edits
            if (mPathFromIntent != null) {
                // Writes the working image over the saved image being edited. The no-argument call
                // below saves a new image.
                DataManager.saveWorkingImage(new File(mPathFromIntent));
            } else {
                DataManager.saveWorkingImage();
            }
            // Finishing is posted through handler so that activity calls run on its thread. The
            // null check covers a fragment detached while saving.
            handler.post(new FinishActivityRunnable());
        }

        class FinishActivityRunnable implements Runnable {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK, new Intent());
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
            }
        }

    }

    @OnClick(R.id.shareButton)
    public void shareButtonClick() {
        showShareMenu();
    }

    void showShareMenu() {
        // The thread only posts to handler, so the popup is built on the handler's thread after
        // any work already queued there.
        new ShowShareMenuThread().start();
    }

    class ShowShareMenuThread extends Thread {
        @Override
        public void run() {
            handler.post(new PopupMenuRunnable());
        }

        class PopupMenuRunnable implements Runnable {
            @Override
            public void run() {
                // Anchored to the share button, with item clicks sent to onMenuItemClick.
                PopupMenu popup = new PopupMenu(getActivity(), shareButton);
                popup.setOnDismissListener(new PopupDismissListener());
                popup.setOnMenuItemClickListener(EffectsFragment.this);
                popup.getMenuInflater().inflate(R.menu.actions, popup.getMenu());

                // Force the popup menu to show icons
                try {
                    // Reflection reaches the popup's private mPopup helper and calls
                    // setForceShowIcon(true) so that item icons show. If any step fails, the stack
                    // trace is printed and the menu shows without icons.
                    Field field = Class.forName(popup.getClass().getName()).getDeclaredField("mPopup");
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popup.show();
            }

            class PopupDismissListener implements PopupMenu.OnDismissListener {
                @Override
                public void onDismiss(PopupMenu menu) {
                }
            }
        }
    }

    /**
     * False when there is no active network. Needs an attached activity to reach the connectivity
     * service.
     */
    boolean isConnected() {
        Activity activity = getActivity();
        ConnectivityManager connectivityManager = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows the offline notice with an OK button that only closes it.
     */
    void showOfflineAlert() {
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.offline_title)
                .setMessage(R.string.offline_message);
        builder.setPositiveButton(R.string.ok, new OfflineAlertClickListener());
        AlertDialog offline_alert = builder.create();
        offline_alert.show();
    }

    class OfflineAlertClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Fetches the first URL given to execute in the background, then logs the text at error level
     * on the UI thread. On IOException it logs a fixed message instead.
     */
    class DownloadWebpageTask extends AsyncTask<String, Void, String> {
        private DownloadWebpageTask() {
        }

        @Override
        protected String doInBackground(String... urls) {

            // params comes from the execute() call: params[0] is the url.
            try {
                return downloadUrl(urls[0]);
            } catch (IOException e) {
                // Only IOException becomes this message. Other exceptions propagate out of the
                // task.
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }

        // onPostExecute logs the result of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            Log.e(TAG, result);
        }
    }

    // Given a URL, establishes an HttpUrlConnection and retrieves
    // the web page content as a InputStream, which it returns as
    // a string.
    private String downloadUrl(String myurl) throws IOException {
        // Declared outside the try so that the finally block can close it whether reading succeeds
        // or throws.
        InputStream is = null;
        // Only read the first 500 characters of the retrieved
        // web page content.
        int len = 500;

        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Reads time out after 10 s and connecting after 15 s, each surfacing as an
            // IOException.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            // The status is only logged. For an error status, getInputStream throws an IOException
            // that the caller's catch turns into its message.
            int response = conn.getResponseCode();
            Log.d(TAG, "The response is: " + response);
            is = conn.getInputStream();

            // Convert the InputStream into a string
            return readIt(is, len);

            // Makes sure that the InputStream is closed after the app is
            // finished using it.
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    // Reads an InputStream and converts it to a String.
    public String readIt(InputStream stream, int len) throws IOException {
        // Decodes the stream as UTF-8 with one read call into a buffer of len chars, and builds
        // the string from the whole buffer.
        Reader reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[len];
        reader.read(buffer);
        return new String(buffer);
    }


    void loginToFacebook(final String shareCategory, final String shareLabel) {

    }

    /**
     * Offers two choices for a photo. Position 0 marks the share done and calls the
     * profile-picture deep link with imgUri. Position 1 launches shareIntent, whose package the
     * chooser has already set to the tapped app. Both log the choice first.
     */
    void handleShareToFacebook(final String shareCategory, final String shareLabel) {
        Resources res = ApptlyApplication.context().getResources();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("");
        alertDialogBuilder.setItems(new CharSequence[]{res.getString(R.string.use_as_profile_photo), res.getString(R.string.share_to_facebook)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: // Use as Profile Photo
                        mShared=true;
                        // Sets shouldShowInterstitial in the app controller, as startShareIntent
                        // does for the other choice.
                        ALAppController.shouldShowInterstitial = true;
                        ALAppController.logEvent(shareCategory, "FB Profile", shareLabel, -1);
                        deepLinkIntoFacebookProfilePictureFlow(getActivity(), imgUri);
                        break;
                    case 1: // Share to Facebook
                        ALAppController.logEvent(shareCategory, "Facebook", shareLabel, -1);
                        startShareIntent();
                        break;
                }
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Same flow as handleShareToFacebook, except that position 0 calls the profile-video deep
     * link.
     */
    void handleShareToFacebookVideo(final String shareCategory, final String shareLabel) {
        Resources res = ApptlyApplication.context().getResources();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("");
        alertDialogBuilder.setItems(new CharSequence[]{res.getString(R.string.use_as_profile_video), res.getString(R.string.share_to_facebook)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: // Use as Profile Video
                        mShared=true;
                        ALAppController.shouldShowInterstitial = true;
                        ALAppController.logEvent(shareCategory, "FB Profile", shareLabel, -1);
                        deepLinkIntoFacebookProfileVideoFlow(getActivity(), imgUri);
                        break;
                    case 1: // Share to Facebook
                        ALAppController.logEvent(shareCategory, "Facebook", shareLabel, -1);
                        startShareIntent();
                        break;
                }
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    public void deepLinkIntoFacebookProfilePictureFlow(Context context, Uri imgUri) {
    }

    public void deepLinkIntoFacebookProfileVideoFlow(Context context, Uri imgUri) {
    }

    /**
     * Always true, so the chooser sends every Facebook photo or video share through the choice
     * dialog. The video case also calls this picture check.
     */
    public boolean canDeepLinkIntoFacebookProfilePictureFlow(Context context) {
        return true;
    }
    public boolean canDeepLinkIntoFacebookProfileVideoFlow(Context context) {
        return true;
    }

    /**
     * Maps the chosen target to a short label by display name or by the packageName argument. The
     * first match wins, and "more" is the fallback. For example, an app named "Email" gives
     * "mail". The label is then logged twice: once as a category event and once as a "share" event
     * with a bundle.
     */
    void logShareEvent(String appName, String packageName, String category, String label) {
        String eventLabel = "more";
        if (appName.equals("Messages") || packageName.equals("android.task.mms")) {
            eventLabel = "message";
        } else if (appName.equals("Instagram") || packageName.equals("com.instagram.android.ShareHandlerActivity")) {
            eventLabel = "instagram";
        } else if (appName.equals("Twitter") || packageName.equals("com.twitter.android")) {
            eventLabel = "twitter";
        } else if (appName.equals("Gmail") || appName.equals("Email") || packageName.equals("com.android.email")) {
            eventLabel = "mail";
        } else if (appName.equals("WhatsApp") || packageName.equals("com.whatsapp")) {
            eventLabel = "whats_app";
        } else if (appName.equals("LINE") || packageName.equals("jp.naver.line.android")) {
            eventLabel = "line";
        } else if (appName.equals("Messenger") || packageName.equals("com.facebook.orca")) {
            eventLabel = "facebook_messenger";
        } else if (appName.equals("Facebook") || packageName.equals("com.facebook.katana")) {
            eventLabel = "facebook";
        }
        ALAppController.logEvent(category, eventLabel, label, -1);

        Bundle bundle = new Bundle();
        bundle.putString("send_method", eventLabel);
        bundle.putString("item_id", ALAppController.currentContentName);
        bundle.putString("content_type", ALAppController.currentContentType);
        // content_format is the label lowercased, so "Video" becomes "video".
        bundle.putString("content_format", label.toLowerCase());
        ALAppController.logEvent(getActivity(), "share", bundle);
    }

    // SHARE VIEW INTERFACE
    enum ShareMode {
        /**
         * launchShareMenu uses the mode to pick the exported file, MIME type, message body, dialog
         * title and analytics label.
         */
        PHOTO,
        VIDEO,
        GIF
    }

    /**
     * Builds the media URI on the calling thread. On the UI thread it then creates shareIntent,
     * lists every activity that accepts it as icon rows, moves the Facebook row first and shows
     * the rows in a dialog. It can be called from background threads because all UI work goes
     * through runOnUiThread.
     */
    public void launchShareMenu(final ShareMode share_mode) {
        final Activity activity = getActivity();
        // Returns silently when the fragment is detached, for example when a background export
        // finishes after the screen has closed.
        if(null==activity) {
            return;
        }
        String fileName = "";
        String mediaType = "";
        switch(share_mode) {
            case PHOTO:
                fileName = mModel.currentJpegName;
                mediaType = "image/*";
                break;
            case VIDEO:
                fileName = mModel.currentVideoName;
                mediaType = "video/*";
                break;
            case GIF:
                // The GIF name is the video name with every "mp4" replaced, so "clip.mp4" becomes
                // "clip.gif".
                fileName = mModel.currentVideoName.replace("mp4", "gif");
                mediaType = "image/gif";
                break;
        }
        // Stored in a field so that the Facebook deep-link choices can reuse it after the chooser
        // closes.
        imgUri = Uri.parse("file://" + DataManager.getExportPath() + "/" + fileName);
        Log.w("my", "imageurl:-" + imgUri);
        final Resources r = ApptlyApplication.context().getResources();

        final String finalMediaType = mediaType;
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // init share intent
                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType(finalMediaType);
                // Grants the receiving app read access to the stream URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
                // Shareable Body
                final String finalShortLink = ALAppController.getTapstreamPrefix();
                String tempBody = "";
                switch(share_mode) {
                    case VIDEO:
                        tempBody = "Hey, \n\nLook at this Video. Isn't it cool?\n\nYou should also try it. I am sure you will enjoy it. \n\nHere is the link : " + finalShortLink;
                        break;
                    case GIF:
                        tempBody = "Hey, \n\nLook at this GIF. Isn't it cool?\n\nYou should also try it. I am sure you will enjoy it. \n\nHere is the link : " + finalShortLink;
                        break;
                    default:
                    case PHOTO:
                        tempBody = "Hey, \n\nLook at this Photo. Isn't it cool?\n\nYou should also try it. I am sure you will enjoy it. \n\nHere is the link : " + finalShortLink;
                        break;
                }
                // The body is the mode-specific text, then a blank line, then the share_text
                // resource.
                shareBody = tempBody + "\n\n" + r.getString(R.string.share_text);
                shareSubject = ALAppController.getAppName();

                // SHARE INTENT
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

                final PackageManager pm = activity.getPackageManager();
                // Flags of 0 apply no filtering to the query. The result is kept in appInfo and
                // trimmed below so that it matches the rows.
                appInfo = pm.queryIntentActivities(shareIntent, 0);
                List<CustomData> list = new ArrayList<CustomData>();
                // The Facebook entry is moved to the top of the list
                ResolveInfo facebookInfo = null;
                CustomData facebookData = null;
                // Iterates over a copy because rows without a bitmap icon are removed from appInfo
                // inside the loop.
                for (ResolveInfo packageInfo : new ArrayList<ResolveInfo>(appInfo)) {
                    CustomData data = new CustomData();
                    data.setTextData((String) packageInfo.loadLabel(pm));

                    Drawable drawable = packageInfo.loadIcon(pm);
                    // Apps whose icon is not a BitmapDrawable get no row in the list, and leave
                    // appInfo too, so a list position maps to the same ResolveInfo.
                    if (drawable != null && drawable instanceof BitmapDrawable) {
                        Bitmap icon_bitmap = ((BitmapDrawable) drawable).getBitmap();
                        data.setImageData(icon_bitmap);
                        // The Facebook row is held back here and inserted first after the loop.
                        // Its ResolveInfo is moved to the front of appInfo so that the two lists
                        // stay aligned.
                        if (packageInfo.loadLabel(pm).equals("Facebook")) {
                            facebookInfo = packageInfo;
                            facebookData = data;
                        }
                        else {
                            list.add(data);
                        }
                    } else {
                        appInfo.remove(packageInfo);
                    }
                }

                if (facebookInfo != null && facebookData != null) {
                    // Moved in both lists at once. With rows A, Facebook, B, appInfo becomes
                    // Facebook, A, B, and the rows become Facebook, A, B.
                    appInfo.remove(facebookInfo);
                    appInfo.add(0, facebookInfo);
                    list.add(0, facebookData);
                }

                // With no rows there is nothing to pick, so only an error toast shows.
                if (list.size() <= 0) {
                    Toast.makeText(getActivity(),"An error occurred setting up the share sheet",Toast.LENGTH_LONG).show();
                    return;
                }
                ListView shareList = new ListView(activity);
                CustomAdapter adapter = new CustomAdapter(activity, 0, list);
                shareList.setAdapter(adapter);
                shareList.setScrollingCacheEnabled(false);
                shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                        // appInfo and list have the same length and order, so the adapter
                        // position indexes appInfo.
                        ResolveInfo packageInfo = appInfo.get(position);
                        // Pinning the package sends the intent straight to the tapped app instead
                        // of through a system chooser.
                        shareIntent.setPackage(packageInfo.activityInfo.packageName);
                        String app_name = (String) packageInfo.loadLabel(pm);
                        String category = packageInfo.activityInfo.taskAffinity;

                        String label = "";
                        switch(share_mode) {
                            case VIDEO:
                                label = "Video";
                                break;
                            case GIF:
                                label = "GIF";
                                break;
                            default:
                            case PHOTO:
                                label = "Photo";
                                break;
                        }

                        // A null label or task affinity skips logging and deep-linking. Only in
                        // that case is the "Your Horde" row checked.
                        if (app_name != null && category != null) {
                            // The activity's task affinity is passed as the packageName argument,
                            // so package matches in logShareEvent compare against it.
                            logShareEvent(app_name, category, "Share Platform", label);
                            String shouldDeepLinkLabel = "";
                            switch(share_mode) {
                                case VIDEO:
                                    shouldDeepLinkLabel = "Video";
                                    break;
                                case PHOTO:
                                    shouldDeepLinkLabel = "Photo";
                                    break;
                                case GIF:
                                default:
                                    // GIFs are not deep linked
                                    break;
                            }
                            // Photos and videos sent to the Facebook app open the choice dialog
                            // instead of sharing directly. GIFs always share directly.
                            if(shouldDeepLinkLabel.equals("Photo") || shouldDeepLinkLabel.equals("Video")) {
                                if (app_name.equals("Facebook")) {
                                    if (canDeepLinkIntoFacebookProfilePictureFlow(getActivity())) {
                                        if(shouldDeepLinkLabel.equals("Photo")) {
                                            handleShareToFacebook("Share Platform", label);
                                        } else {
                                            handleShareToFacebookVideo("Share Platform", label);
                                        }
                                        // The Facebook choice dialog starts the share itself.
                                        return;
                                    }
                                }
                            }
                        } else {
                            // Copies the short link to the clipboard and shows a notice before the
                            // share intent starts.
                            if (app_name != null && app_name.equals("Your Horde")) {
                                ClipboardManager clipboard =
                                        (ClipboardManager) getActivity().getSystemService(
                                                Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText(
                                        "Link to your Horde", // user visible label
                                        finalShortLink
                                );
                                clipboard.setPrimaryClip(clip);
                                showCopiedLinkAlert();
                            }
                        }
                        // Reached for every tapped row except the Facebook photo or video case
                        // that returned above.
                        startShareIntent();
                    }
                });
                int dialogTitle = 0;
                switch(share_mode) {
                    case VIDEO:
                        dialogTitle = R.string.action_share_video;
                        break;
                    case GIF:
                        dialogTitle = R.string.action_share_gif;
                        break;
                    default:
                    case PHOTO:
                        dialogTitle = R.string.action_share_image;
                        break;
                }
                // Done closes the dialog, and both Done and cancel reset mShared.
                shareDialog = new AlertDialog.Builder(
                        activity).setTitle(dialogTitle).setPositiveButton(R.string.done,
                        new ShareDialogClickListener()).
                        setView(shareList).create();
                shareDialog.setOnCancelListener(new ShareDialogCancelListener());
                shareDialog.setOnDismissListener(new ShareDialogDismissListener());
                shareDialog.show();
            }
            class ShareDialogClickListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(mShared){
                        mShared=false;

                    }
                }
            }
            class ShareDialogCancelListener implements DialogInterface.OnCancelListener {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(mShared) {
                        mShared = false;
                    }
                }
            }
            class ShareDialogDismissListener implements DialogInterface.OnDismissListener {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            }
        });
    }


    // ~ SHARE VIEW INTERFACE

    public class CustomAdapter extends ArrayAdapter<CustomData> {
        private LayoutInflater layoutInflater_;

        /**
         * launchShareMenu passes 0 as the resource id. Rows come from getView's own
         * image_list_view layout.
         */
        public CustomAdapter(Context context, int textViewResourceId,
                             List<CustomData> objects)
        {
            super(context, textViewResourceId, objects);
            layoutInflater_
                    = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup  parent)
        {
            CustomData item = getItem(position);
            // Reuses a recycled row when one is given and inflates image_list_view only otherwise.
            if (null == convertView) {
                convertView = layoutInflater_.inflate( R.layout.image_list_view, null, false);
            }

            ImageView imageView
                    = (ImageView)convertView.findViewById(R.id.image);
            Bitmap bitmap = item.getImageData();
            // A null bitmap leaves whatever image the row already showed. Every chooser row from
            // launchShareMenu has a bitmap.
            if (null != bitmap) {
                imageView.setImageBitmap(bitmap);
            }
            TextView textView
                    = (TextView)convertView.findViewById(R.id.text);
            textView.setText(item.getTextData());
            String descriptionText = item.getDescriptionTextData();
            TextView descriptionTextView = (TextView)convertView.findViewById(R.id.description);
            TextView numOfHordeTextView = (TextView)convertView.findViewById(R.id.numOfHorde);

            // Rows with a description split the weight 0.5 and 0.5 between title and description.
            // Other rows give the title weight 1 and the description 0, with the description and
            // count texts cleared.
            if((descriptionText!=null)&& (descriptionText.length()>0)) {

                descriptionTextView.setText(descriptionText);
                numOfHordeTextView.setText(item.getNumOfHordeTextData());
                TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, 0, 0.5f);
                textView.setLayoutParams(params);
                descriptionTextView.setLayoutParams(params);
            }
            else{
                descriptionTextView.setText("");
                numOfHordeTextView.setText("");
                TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, 0, 1f);
                TableLayout.LayoutParams params1 = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, 0, 0.0f);
                textView.setLayoutParams(params);
                descriptionTextView.setLayoutParams(params1);
            }

            return convertView;
        }
    }

    /**
     * Holds one chooser row. launchShareMenu fills only the title and icon, so the description and
     * count stay null and every row takes the no-description layout.
     */
    public class CustomData {
        private Bitmap imageData_;
        private String  textData_;
        private String  descriptionTextData_;
        private String  numOfHordeData_;
        public void setImageData(Bitmap imageData)
        {
            imageData_ = imageData;
        }
        public Bitmap getImageData()
        {
            return imageData_;
        }
        public void setTextData(String  textData)
        {
            textData_ = textData;
        }
        public String getTextData()
        {
            return textData_;
        }
        public void setDescriptionTextData(String  textData)
        {
            descriptionTextData_ = textData;
        }
        public String getDescriptionTextData()
        {
            return descriptionTextData_;
        }
        public void setNumOfHordeData(String  textData)
        {
            numOfHordeData_ = textData;
        }
        public String getNumOfHordeTextData()
        {
            return numOfHordeData_;
        }
    }

    /**
     * Marks the share done, sets the interstitial flag in the app controller, and launches
     * shareIntent as built by launchShareMenu and pinned by the chooser.
     */
    void startShareIntent() {
        mShared=true;
        ALAppController.shouldShowInterstitial = true;
        startActivity(shareIntent);
    }

    /**
     * Tells the user the link was copied. OK only closes the alert.
     */
    public void showCopiedLinkAlert() {
        final Resources res = ApptlyApplication.context().getResources();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(res.getString(R.string.link_copied_title)).setMessage(res.getString(R.string.link_copied_message));
        alertDialogBuilder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_save:
                // The thread below polls hasTakenSnapshot every 50 ms before saving to the
                // gallery, ignoring interrupts.
                mModel.takeSnapshotForShare();
                new Thread() {
                    @Override
                    public void run() {
                        while (!mModel.hasTakenSnapshot()) {
                            try {
                                Thread.sleep(50);
                            } catch (Exception e) {
                            }
                        }
                        // Runs on the polling thread. launchShareMenu moves its own UI work to the
                        // UI thread.
                        saveImage();
                        launchShareMenu(ShareMode.PHOTO);
                    }
                }.start();
                break;
            case R.id.action_share_video:
                // Video and GIF use the same export call, told apart by isExportingGif, and each
                // picks a random video action.
                mModel.isExportingGif = false;
                mModel.currentVideoAction = mModel.getRandomVideoAction();
                saveVideo();
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // The first check of isSavingVideo comes after a 1 s sleep, and later
                            // checks follow once a second. If the export clears the flag at 3.5 s,
                            // the checks at 1, 2 and 3 s see it set, and the chooser opens after
                            // the check at about 4 s.
                            Thread.sleep(1000);
                            while (mModel.isSavingVideo) {
                                Thread.sleep(1000);
                            }
                        } catch (Exception e) {
                        }
                        // Posted through handler. An interrupt ends the wait early and still opens
                        // the chooser.
                        handler.post(new LaunchVideoShareRunnable());
                    }

                    class LaunchVideoShareRunnable implements Runnable {
                        @Override
                        public void run() {
                            launchShareMenu(ShareMode.VIDEO);
                        }
                    }
                }.start();
                break;
            case R.id.action_share_gif:
                mModel.isExportingGif = true;
                mModel.currentVideoAction = mModel.getRandomVideoAction();
                saveVideo();
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            while (mModel.isSavingVideo) {
                                Thread.sleep(1000);
                            }
                        } catch (Exception e) {
                        }
                        handler.post(new LaunchGifShareRunnable());
                    }

                    class LaunchGifShareRunnable implements Runnable {
                        @Override
                        public void run() {
                            launchShareMenu(ShareMode.GIF);
                        }
                    }
                }.start();
                break;
            case R.id.action_share:
                // Uses whatever currentJpegName the model already has, without taking a new
                // snapshot.
                launchShareMenu(ShareMode.PHOTO);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    void saveImage() {
        mModel.saveImageToGallery();
    }

    void saveVideo() {
        mModel.saveVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mModel is null if setup failed. onEffectClick also calls this method directly after each
        // accepted change.
        if (mModel != null) {
            mModel.resetSnapshot();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the banner refresh loop, which would otherwise keep posting loadAd after the view
        // is gone.
        refreshAd.interrupt();
    }

    public Model getModel() {
        return mModel;
    }

    /**
     * Returns zero until the GL view has been laid out, and the same holds for the height.
     */
    public int getGLViewWidth() {
        return mGlView.getWidth();
    }

    public int getGLViewHeight() {
        return mGlView.getHeight();
    }



    /**
     * Replaces interstitialAd with a new instance and starts loading it, and onEffectClick checks
     * isAdLoaded on whichever instance is current. Called from onCreateView and after each
     * dismissed interstitial.
     */
    public void loadInit() {
        interstitialAd = new InterstitialAd(getActivity(), "YOUR_PLACEMENT_ID");
        interstitialAd.loadAd();
    }

}
