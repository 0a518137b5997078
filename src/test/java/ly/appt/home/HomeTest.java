/*
 * Exercises MainActivity's home screen over two saved-photo folders created before each test. The
 * tests tap through the photo list, the rating row and the buttons. They read the results from the
 * activities started, the dialogs shown, the preferences and the log. Waiting goes through Wait,
 * because the list fills and changes asynchronously.
 */
package ly.appt.home;

import static ly.appt.monsterfy.EffectsTest.clickMenuItem;
import static ly.appt.newphoto.NewPhotoTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.heavendevils.monster.R;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import ly.appt.ALAppController;
import ly.appt.Wait;
import ly.appt.datamanager.DataManager;
import ly.appt.newphoto.NewPhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Application app;
    private File older;
    private File newer;

    @Before
    public void twoSavedPhotos() {
        app = RuntimeEnvironment.getApplication();
        DataManager.initialize(app);
        // Folder names sort by their leading time stamp, so this is the older photo and the next
        // one is the newer.
        older = new File(DataManager.getImagesPath(), "2026-01-01_10-00-00_11");
        newer = new File(DataManager.getImagesPath(), "2026-01-02_10-00-00_22");
        older.mkdirs();
        newer.mkdirs();
    }

    private MainActivity launch() {
        final MainActivity activity = Robolectric.buildActivity(ly.appt.monsterfy.MainActivity.class).setup().get();
        // Ready once the adapter exists and the first rows are laid out: two children when there
        // are three items, one child when there is one.
        Wait.until(() -> list(activity) != null && list(activity).getAdapter() != null
                && list(activity).getChildCount() == Math.min(2, list(activity).getAdapter().getCount()));
        return activity;
    }

    private static ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.listview_photos);
    }

    private void registerMailApp() {
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // Registers a mail app that accepts SENDTO mailto intents, so the feedback and support
        // mails resolve to an activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
    }

    @Test
    public void listShowsRatingRowThenPhotosNewestFirstAndDeletes() {
        // Records the threads running before launch, so the final wait only watches threads
        // started after it.
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        MainActivity activity = launch();
        ListView list = list(activity);
        PhotoListAdapter adapter = (PhotoListAdapter) list.getAdapter();
        // The rating row comes first, then the photos newest first: three items for two photos.
        assertEquals(3, adapter.getCount());
        assertNotNull(list.getChildAt(0).findViewById(R.id.whatDoYouThinkTextView));
        assertEquals(newer, adapter.getItem(1));
        assertEquals(older, adapter.getItem(2));

        shadowOf(list).performItemClick(1);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewPhotoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(newer.toString(), edit.getStringExtra("load_image"));

        for (File photo : new File[]{newer, older}) {
            // Taps row 1 each time, because once the newer photo is gone the older one moves up
            // into that row.
            click(list.getChildAt(1).findViewById(R.id.threeDotButton));
            clickMenuItem(R.id.action_delete);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Deletion is asynchronous, so the wait covers both the adapter count and the folder
            // on disk.
            Wait.until(() -> list.getAdapter().getCount() < 3 && !photo.exists());
        }
        Wait.until(() -> list.getAdapter().getCount() == 1);
        // With only the rating row left, the screen opens NewPhotoActivity after a short delay,
        // which this step lets pass.
        Wait.step(600);
        Intent newPhoto = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewPhotoActivity.class.getName(), newPhoto.getComponent().getClassName());
        // The banner reloads stop with the list.
        activity.getFragmentManager().beginTransaction().remove(activity.getFragmentManager().findFragmentById(android.R.id.content)).commit();
        // Waits for new threads running inner classes of PhotoListFragment; a match needs a class
        // name that starts with the fragment's name followed by $.
        Wait.untilStopped(before, PhotoListFragment.class);
    }

    @Test
    public void ratingRowKeepsStarsAndAsksForReviewOrFeedback() {
        registerMailApp();
        MainActivity activity = launch();
        View row = list(activity).getChildAt(0);

        click(row.findViewById(R.id.star4Button));
        // Stars up to the tapped one are filled and the rest stay empty.
        assertEquals("★", ((Button) row.findViewById(R.id.star4Button)).getText().toString());
        assertEquals("☆", ((Button) row.findViewById(R.id.star5Button)).getText().toString());
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(app).getInt(ALAppController.STAR_RATING_PREFERENCE, 0));
        // Four stars bring up the spread_love dialog.
        assertEquals(app.getString(R.string.spread_love), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        click(row.findViewById(R.id.star2Button));
        assertEquals("☆", ((Button) row.findViewById(R.id.star3Button)).getText().toString());
        // Only the first rating of this version is logged.
        assertEquals(1, ShadowLog.getLogsForTag("ALAppController").stream().filter(log -> log.msg.contains("rate_content")).count());
        // Two stars bring up the oh_no dialog instead. Its positive button starts a chooser that
        // wraps the mail intent to the feedback address.
        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.oh_no), shadowOf(feedback).getTitle());
        click(feedback.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(app.getString(R.string.feedback_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        registerMailApp();
        MainActivity activity = launch();

        click(activity.findViewById(R.id.btn_camera));
        // The camera entry leaves shouldLaunchPhotoGallery false and the photo entry sets it; both
        // start NewPhotoActivity.
        clickMenuItem(R.id.action_camera);
        assertEquals(NewPhotoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ALAppController.shouldLaunchPhotoGallery);
        click(activity.findViewById(R.id.btn_camera));
        clickMenuItem(R.id.action_photo);
        assertEquals(NewPhotoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ALAppController.shouldLaunchPhotoGallery);

        click(activity.findViewById(R.id.btn_store));
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The store button opens the newest photo in NewPhotoActivity with the show_store extra.
        assertEquals(newer.toString(), store.getStringExtra("load_image"));
        assertTrue(store.getBooleanExtra("show_store", false));

        click(activity.findViewById(R.id.tosButton));
        assertEquals(Uri.parse(app.getString(R.string.tos_url)), shadowOf(activity).getNextStartedActivity().getData());
        click(activity.findViewById(R.id.privacyButton));
        assertEquals(Uri.parse(app.getString(R.string.pp_url)), shadowOf(activity).getNextStartedActivity().getData());
        click(activity.findViewById(R.id.supportButton));
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());

        View main = activity.findViewById(R.id.mainLayoutParent);
        click(activity.findViewById(R.id.settingsButton));
        Wait.step(1000);
        // The settings button slides the main layout to the left, and a second press slides it
        // back to 0. One second of app time lets each slide finish.
        assertTrue(main.getX() < 0);
        click(activity.findViewById(R.id.settingsButton));
        Wait.step(1000);
        assertEquals(0f, main.getX(), 0f);
    }
}
