/*
 * Holds process-wide static state that one screen sets and a later one reads, reads settings and
 * texts from resources and the default SharedPreferences, and writes analytics events to the log.
 * Every call that needs a context goes through ApptlyApplication.context(), which reads the
 * instance stored in that class's onCreate, so these calls work only after the application has
 * been created. Purchase checks build on the effect list: getProductArray collects the SKUs of
 * purchasable effects, and didPurchase looks each one up as a boolean preference keyed by that
 * SKU. The camera checks help choose between the Camera2 screen, the legacy camera and another
 * app's camera.
 */
package ly.appt;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import com.heavendevils.monster.R;

import java.util.ArrayList;
import java.util.List;

import ly.appt.IAB.PurchasableEffect;
import ly.appt.model.AppEffectFactory;
import ly.appt.model.Effect;
import ly.appt.monsterfy.effects.BuyAll;

import unnamed.PurchaseEventBus;

/**
 * App-wide state shared by the screens, the app's settings, and the analytics events, which are
 * written to the log.
 */
public class ALAppController {

    /**
     * Tag for both logEvent overloads; tests count logged events by this exact tag, so renaming it
     * changes what they find.
     */
    private static final String TAG = "ALAppController";

    public static final String STAR_RATING_PREFERENCE = "STAR_RATING_PREFERENCE";

    /**
     * These are static and mutable, so one screen writes them, a later one reads them, and they
     * keep their values for the life of the process.
     */
    public static String currentContentName = "";
    public static String currentContentType = "";
    public static int currentMonsterType = 0;
    public static boolean didInitTapstream = false;
    public static String feedbackLabel = "";
    public static boolean isImageCaptured = false;
    public static int numOfHorde = 1;
    public static boolean shouldLaunchPhotoGallery = false;
    public static boolean shouldShowInterstitial = false;

    public static SharedPreferences getSharedPreference() {
        return PreferenceManager.getDefaultSharedPreferences(ApptlyApplication.context());
    }

    public static String getAppName() {
        return ApptlyApplication.context().getString(R.string.app_name);
    }

    /**
     * Events only go to the log at info level, as one line that joins the four parts with slashes.
     */
    public static void logEvent(String category, String action, String label, long value) {
        Log.i(TAG, "event " + category + " / " + action + " / " + label + " / " + value);
    }

    public static void logEvent(Context context, String name, Bundle params) {
        Log.i(TAG, "event " + name + " " + params);
    }

    /**
     * Starts the attribution service that the invite rewards and conversions are asked from.
     */
    public static void initTapstream(Application application) {
        PurchaseEventBus.start(application);
        // The flag is set only after start returns, so if start throws it stays false.
        didInitTapstream = true;
    }

    /**
     * True once any of the app's products is recorded as bought.
     */
    public static boolean didPurchase() {
        // Each SKU is read as a boolean preference; a SKU that was never stored reads as false.
        SharedPreferences preferences = getSharedPreference();
        for (String sku : getProductArray()) {
            if (preferences.getBoolean(sku, false)) {
                // Stops at the first bought SKU. With no purchasable effects the loop never runs
                // and the result is false.
                return true;
            }
        }
        return false;
    }

    public static boolean didPurchaseAll() {
        // Reads only the buy-all product's own flag, not the flags of the single effects.
        return getSharedPreference().getBoolean(new BuyAll().getSKU(), false);
    }

    public static String[] getProductArray() {
        // Order follows AppEffectFactory.getEffects. Effects that are not PurchasableEffect add
        // nothing, and duplicate SKUs are kept.
        List<String> skus = new ArrayList<String>();
        for (Effect effect : AppEffectFactory.getEffects()) {
            if (effect instanceof PurchasableEffect) {
                skus.add(((PurchasableEffect) effect).getSKU());
            }
        }
        return skus.toArray(new String[skus.size()]);
    }

    public static int getGenMode() {
        return ApptlyApplication.context().getResources().getInteger(R.integer.gen_mode);
    }

    public static String getToSURL() {
        return ApptlyApplication.context().getString(R.string.tos_url);
    }

    public static String getPPURL() {
        return ApptlyApplication.context().getString(R.string.pp_url);
    }

    public static String getFeedbackEmailAddress() {
        return ApptlyApplication.context().getString(R.string.feedback_email);
    }

    public static String getTapstreamPrefix() {
        return ApptlyApplication.context().getString(R.string.tapstream_prefix);
    }

    public static String getTapstreamWoMLink() {
        return ApptlyApplication.context().getString(R.string.tapstream_wom_link);
    }

    public static String getAmazonSharedPreferenceName() {
        return ApptlyApplication.context().getString(R.string.amazon_shared_preference_name);
    }

    /**
     * The store's public key for checking purchases. None ships with the app.
     */
    public static String getLicenseCode() {
        return null;
    }

    /**
     * True unless Camera2 lists a camera that is better than a LEGACY one.
     */
    public static boolean shouldNotUseCamera2() {
        CameraManager manager = (CameraManager) ApptlyApplication.context().getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                Integer level = manager.getCameraCharacteristics(id).get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                // A null level is skipped. The first camera whose level is anything but LEGACY
                // makes the answer false, so one better camera among legacy ones is enough.
                if (level != null && level != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                    return false;
                }
            }
        } catch (CameraAccessException e) {
            // A failure to list or read the cameras is logged and counts as no better camera, so
            // the method falls through to true.
            Log.w(TAG, "Camera2 unavailable", e);
        }
        return true;
    }

    /**
     * True when the app has no camera it can open itself, but another app can take a picture.
     */
    public static boolean shouldLaunchDeviceCamera() {
        Context context = ApptlyApplication.context();
        // Counts cameras through the legacy Camera API. The capture intent is checked only when
        // that count is zero, and it must resolve to some activity.
        return Camera.getNumberOfCameras() == 0
                && new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(context.getPackageManager()) != null;
    }
}
