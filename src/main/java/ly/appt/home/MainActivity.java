/*
 * Hosts the home screen: it shows a splash fragment, polls a reward service on a timer, checks
 * once per install for an invite conversion, and sends the user to the photo screen while there is
 * at most one image directory. onResume sets a one-minute interval and starts
 * StatusCheckerRunnable, which calls checkWoMReward and reposts itself on the shared static
 * handler; onPause sets the ten-minute value and removes the pending post. A reward adds to
 * ALAppController.numOfHorde, saves it under NUM_OF_HORDE_KEY, and shows a notification and a
 * dialog; onPostResume reads the count back from preferences. The review and feedback dialogs lead
 * to the store page or to an email chooser.
 */
package ly.appt.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.heavendevils.monster.R;

import java.io.File;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.SoundEffects;
import ly.appt.datamanager.DataManager;
import ly.appt.datamanager.StorageHelper;
import ly.appt.newphoto.NewPhotoActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCall;
import unnamed.ApiCallback;
import unnamed.ConversionResponse;
import unnamed.Invitee;
import android.support.v4.app.NotificationCompat;
import unnamed.PurchaseEventBus;
import unnamed.RewardResponse;
import unnamed.RewardTracker;

public class MainActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener {

  /**
   * Request code for NewPhotoActivity; onActivityResult reissues the same request until a second
   * image directory exists or the user cancels.
   */
  public final static int REQUEST_CODE_NO_PHOTOS = 5;
  private static final String TAG = MainActivity.class.getSimpleName();
  private static final int REQUEST_GOOGLE_PLAY_SERVICES = 100;
  /**
   * Static, so all instances share it; it is bound to the looper of the thread that first
   * initializes this class, and posted checks run there.
   */
  private static final Handler handler = new Handler();
  /**
   * Both intervals are in milliseconds and are used as the postDelayed delay.
   */
  static final int defaultInterval = 60 * 1000;   // 1 minute
  static final int backgroundInterval = 10 * 60 * 1000;   // 10 minutes
  /**
   * Set by onPostResume when there are no photos yet but storage copying is unfinished; cleared
   * when the photo screen is launched.
   */
  public static boolean shouldLaunchCamera = false;
  public static boolean shouldScrollToTop = false;
  final String NUM_OF_HORDE_KEY = "NUM_OF_HORDE_KEY";
  /**
   * Set by imagesChanged and cleared by photoListUpdated, so it stays true until the list is
   * refreshed.
   */
  private boolean haveImagesChanged = false;
  /**
   * Read by the checker on each repost, so a change takes effect from the next scheduled run.
   */
  private int mInterval = defaultInterval;
  AlarmReceiver mReceiver = null;
  SoundEffects mSoundEffects = null;
  Runnable mStatusChecker = new StatusCheckerRunnable();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A window feature must be requested before any content view is set.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

    getFragmentManager().addOnBackStackChangedListener(this);
    // Called once right away so the current back stack is handled without waiting for a change.
    onBackStackChanged();

    getFragmentManager().beginTransaction()
            .replace(android.R.id.content, new SplashScreenFragment()).commit();

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    if (mSoundEffects == null) {
      // If creation fails the error is only logged and mSoundEffects stays null, which onPause
      // checks.
      try {
        mSoundEffects = SoundEffects.create(MainActivity.this);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    shouldScrollToTop = true;
  }

  public void updateBannerAd(){
    if(ALAppController.didPurchase())
      removeBannerAd();
    else
      loadBannerAd();
  }

  /**
   * updateBannerAd calls this when no purchase is recorded.
   */
  public void loadBannerAd() {

  }

  public void removeBannerAd() {
    // The banner container may be missing from the current layout, hence the null check.
    LinearLayout container = (LinearLayout) findViewById(R.id.banner_container);
    if (container != null)
      container.setVisibility(View.GONE);
  }


  void startRepeatingTask() {
    // Runs one check at once on the caller's thread; the runnable then schedules every later run
    // itself.
    mStatusChecker.run();
  }

  void stopRepeatingTask() {
    handler.removeCallbacks(mStatusChecker);
  }

  void checkConversion() {
    Log.e(TAG, "checkConversion");
    final SharedPreferences app_preferences = ALAppController.getSharedPreference();
    // With no preferences nothing is checked, and the same happens on each resume.
    if (app_preferences != null) {
      // Once the flag is stored, later resumes make no conversion call.
      boolean didLogConversion = app_preferences.getBoolean("didLogConversion", false);

      if (!didLogConversion) {

        // Tapstream is set up lazily before PurchaseEventBus is used.
        if (!ALAppController.didInitTapstream) {
          ALAppController.initTapstream(getApplication());
        }
        final PurchaseEventBus bus = PurchaseEventBus.getInstance();
        bus.conversionCall().enqueue(new ApiCallback<ConversionResponse>() {
          @Override
          public void success(ConversionResponse response) {
            if (!response.isError()) {
              try {
                // Only the first element of "hits" is inspected; a missing key makes a JSON call
                // throw, the catch leaves the flag unset, and the next onResume tries again.
                JSONArray hits = response.body().getJSONArray("hits");
                if (hits != null && hits.length() > 0) {
                  JSONObject hit = hits.getJSONObject(0);
                  if ( hit != null ) {
                    String u2u_session_id = hit.getString("u2u_session_id");
                    // Only an id of exactly 36 characters counts; then the flag is committed and
                    // "invite_conversion" is logged once.
                    if ( u2u_session_id != null && u2u_session_id.length() == 36 ) {
                      final SharedPreferences.Editor editor = app_preferences.edit();
                      editor.putBoolean("didLogConversion", true);
                      editor.commit();
                      ALAppController.logEvent(MainActivity.this, "invite_conversion", new Bundle());
                    }
                  }
                }
              } catch (JSONException e) {

              }
            }
          }

          @Override
          public void error(Throwable e) {

          }
        });
      }
    }
  }

  protected void checkWoMReward() {
    if (!ALAppController.didInitTapstream)
      ALAppController.initTapstream(getApplication());

    PurchaseEventBus bus = PurchaseEventBus.getInstance();
    ApiCall<RewardResponse> rewardCall = bus.rewardCall();
    final MainActivity mainActivity = this;
    // Captured here for the UI-thread runnable that saves the new count.
    final SharedPreferences app_preferences = ALAppController.getSharedPreference();

    rewardCall.enqueue(new ApiCallback<RewardResponse>() {
      @Override
      public void success(RewardResponse response) {
        Log.e(TAG, "checkWoMReward");
        RewardTracker rewardTracker = PurchaseEventBus.getInstance().tracker();
        int numReward = 0;
        for (Invitee invitee : response.getInvitees()) {
          // Each pass adds one reward and marks the invitee, and the loop repeats until the
          // tracker reports that invitee as attributed.
          while (!rewardTracker.isAttributed(invitee)) {
            numReward++;
            rewardTracker.markAttributed(invitee);
          }
        }

        if (numReward > 0) {
          Log.e(TAG, numReward + " joined your Horde!");

          final int finalNumReward = numReward;
          // runOnUiThread runs the block at once when already on the UI thread and posts it
          // otherwise; the notification, dialog and preference write all happen inside.
          mainActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
              // add reward
              fireRewardNotification(finalNumReward);
              Bundle bundle = new Bundle();
              // One analytics event per reward: three new invitees log "invite_attributed" three
              // times with the same empty bundle.
              for (int i = 0; i < finalNumReward; i++) 
                ALAppController.logEvent(MainActivity.this, "invite_attributed", bundle);
              
              // Running total: a stored count of 1 plus 3 rewards gives 4, which is committed at
              // once.
              ALAppController.numOfHorde = ALAppController.numOfHorde + finalNumReward;
              final SharedPreferences.Editor editor = app_preferences.edit();
              editor.putInt(NUM_OF_HORDE_KEY, ALAppController.numOfHorde);
              editor.commit();

              Resources res = ApptlyApplication.context().getResources();
              AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
              // The joined_your_horde format string receives the reward count.
              builder.setTitle(String.format(res.getString(R.string.joined_your_horde), finalNumReward));
              builder.setPositiveButton(R.string.ok, new RewardOkClickListener());

              AlertDialog dialog = builder.create();
              dialog.show();
            }

            class RewardOkClickListener implements DialogInterface.OnClickListener {
              @Override
              public void onClick(DialogInterface dialog, int id) {

              }
            }
          });

        }
      }

      @Override
      public void error(Throwable e) {

      }
    });

  }

  void fireRewardNotification(int numReward) {
    Context context = ApptlyApplication.context();

    Intent intent = new Intent(context, MainActivity.class);

    // With request code 0 and FLAG_UPDATE_CURRENT, every reward notification shares one
    // PendingIntent, and its extras are replaced each time.
    PendingIntent pendIntent = PendingIntent.getActivity(this, 0,
            intent, PendingIntent.FLAG_UPDATE_CURRENT);

    NotificationCompat.Builder builder =
            new NotificationCompat.Builder(context);

    String tickerText = getString(R.string.joined_your_horde, numReward);
    builder.setAutoCancel(true)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setTicker(tickerText)
            .setContentTitle("Monsterfy")
            .setContentText(tickerText)
            .setContentIntent(pendIntent);

    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // The fixed id 1 makes a new reward notification replace the previous one instead of stacking.
    notificationManager.notify(1, builder.build());
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == REQUEST_CODE_NO_PHOTOS) {
      // Cancelling the photo screen closes the home screen; success with still at most one
      // directory opens the photo screen again.
      if (resultCode != Activity.RESULT_OK) {
        this.finish();
      } else if (DataManager.getAllImageDirs() == null || DataManager.getAllImageDirs().length <= 1) {
        startActivityForResult(new Intent(MainActivity.this, NewPhotoActivity.class), MainActivity.REQUEST_CODE_NO_PHOTOS);
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Removes the pending check so the static handler stops running checks for this activity.
    stopRepeatingTask();

    // mReceiver is never assigned in this class, so it is unregistered only if code elsewhere set
    // it.
    if (mReceiver != null) {
      unregisterReceiver(mReceiver);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    ApptlyApplication.activityResumed();

    DataManager.getAllImageDirs();

    // Restores the foreground interval before restarting, so the check that runs at once is
    // followed by one every minute.
    mInterval = defaultInterval;
    startRepeatingTask();
    checkConversion();

    // Only hides the banner here; nothing is loaded when no purchase is recorded.
    if (ALAppController.didPurchase()) {
      removeBannerAd();
    }
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
    File[] allImageDirs = DataManager.getAllImageDirs();
    Log.d("FILE PATH :: > ", "-" + DataManager.getAllImageDirs());
    // A null result or at most one directory counts as having no photos.
    if (allImageDirs == null || allImageDirs.length <= 1) {
      // The photo screen is opened only after storage copying has finished; until then the camera
      // flag is set instead.
      if (StorageHelper.getFinishedCopying()) {
        shouldLaunchCamera = false;
        MainActivity.shouldScrollToTop = true;
        startActivityForResult(new Intent(MainActivity.this, NewPhotoActivity.class), REQUEST_CODE_NO_PHOTOS);
      } else shouldLaunchCamera = true;
    }
    // Reloads the reward count on every resume, defaulting to 1 when nothing has been saved.
    ALAppController.numOfHorde = ALAppController.getSharedPreference().getInt(NUM_OF_HORDE_KEY, 1);
  }

  @Override
  protected void onPause() {
    super.onPause();
    ApptlyApplication.activityPaused();
    // Stops the launch sound only when SoundEffects was created in onCreate.
    if (mSoundEffects != null)
      mSoundEffects.stopLaunchSound();

    // Stays at the background value while paused; onResume resets it before polling restarts.
    mInterval = backgroundInterval;
    stopRepeatingTask();
  }

  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }

  public boolean haveImagesChanged() {
    return haveImagesChanged;
  }

  public void imagesChanged() {
    haveImagesChanged = true;
  }

  public void photoListUpdated() {
    haveImagesChanged = false;
  }

  public void updatePhotoList() {
    // Reloads only when the fragment tagged "PhotoListFragment" exists and is visible; otherwise
    // the call does nothing.
    PhotoListFragment listFrag = (PhotoListFragment) getFragmentManager().findFragmentByTag("PhotoListFragment");
    if (listFrag != null && listFrag.isVisible()) {
      listFrag.reloadListView();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Add an empty action item pre Ice Cream Sandwich
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

      MenuItem emptyMenuItem = menu.add("");
      emptyMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    // Returning true lets the menu be displayed.
    return true;
  }

  @Override
  public void onBackStackChanged() {
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
  }

  class StatusCheckerRunnable implements Runnable {
    @Override
    public void run() {
      try {
        checkWoMReward();
      } finally {
        // The finally clause reposts even when checkWoMReward throws, so polling continues at the
        // current mInterval until stopRepeatingTask removes it.
        handler.postDelayed(mStatusChecker, mInterval);
      }
    }
  }

  /**
   * Offers a store review; the positive button logs a feedback event and opens the app page, and
   * the negative button only closes the dialog.
   */
  void showAskingReviewDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    builder.setTitle(getString(R.string.spread_love));
    builder.setMessage(getString(R.string.rate_us));
    builder.setPositiveButton(getString(R.string.sure), new ReviewPositiveClickListener());
    builder.setNegativeButton(getString(R.string.not_now), new ReviewNegativeClickListener());

    AlertDialog dialog = builder.create();
    dialog.show();
  }

  class ReviewPositiveClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int id) {
      // The value -1 is passed straight to ALAppController.logEvent.
      ALAppController.logEvent("Feedback", "Review on Store", ALAppController.feedbackLabel, -1);
      showAppPage();
    }
  }

  class ReviewNegativeClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int id) {

    }
  }


  /**
   * Offers to send feedback; the positive button logs a feedback event and opens the email
   * chooser, and the negative button only closes the dialog.
   */
  void showAskingFeedbackDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    builder.setTitle(getString(R.string.oh_no));
    builder.setMessage(getString(R.string.send_feedback));
    builder.setPositiveButton(getString(R.string.sure), new FeedbackPositiveClickListener());
    builder.setNegativeButton(getString(R.string.not_now), new FeedbackNegativeClickListener());

    AlertDialog dialog = builder.create();
    dialog.show();
  }


  class FeedbackPositiveClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int id) {
      ALAppController.logEvent("Feedback", "Support Send", ALAppController.feedbackLabel, -1);
      openFeedbackEmail();
    }
  }

  class FeedbackNegativeClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int id) {

    }
  }

  void openFeedbackEmail() {
    String[] to = {ALAppController.getFeedbackEmailAddress()};
    Intent intent = new Intent(Intent.ACTION_SENDTO);
    // A bare "mailto:" URI restricts ACTION_SENDTO to email apps; the recipient comes from
    // EXTRA_EMAIL.
    intent.setData(Uri.parse("mailto:"));
    intent.putExtra(Intent.EXTRA_EMAIL, to);
    intent.putExtra(Intent.EXTRA_SUBJECT, ALAppController.getAppName() + " feedback");

    Context context = ApptlyApplication.context();

    PackageInfo pinfo = null;
    try {
      pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    String version = pinfo.versionName;
    String osVersion = Build.VERSION.RELEASE;
    String manufacturer = Build.MANUFACTURER;
    String brand = Build.BRAND;

    // Device details go after the description so each message carries the app version, OS release,
    // manufacturer and model.
    String deviceInfo = "\nVersion: " + version +
            "\nOS Version: " + osVersion +
            "\nManufacturer: " + manufacturer +
            "\nDevice Name: " + Build.MODEL;

    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_title) + "\n\n\n\n***\n" + getString(R.string.feedback_description) + deviceInfo);
    // check the availability of the app first
    if (intent.resolveActivity(context.getPackageManager()) != null) {
      startActivity(Intent.createChooser(intent, "Send Email"));
    }
  }

}
