/*
 * Checks the home screen's invite rewards under Robolectric. An invitee or a tracked hit is queued
 * on the PurchaseEventBus singleton before MainActivity is built, and the test then waits for the
 * screen's reaction. Dialogs are counted by title across every dialog shown, and conversions by
 * ALAppController log lines. Both tests therefore catch a reward that fires twice, whether after a
 * later poll or after a pause and resume.
 */
package ly.appt.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.heavendevils.monster.R;

import java.time.Duration;

import ly.appt.ALAppController;
import ly.appt.Wait;
import ly.appt.datamanager.DataManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import unnamed.Invitee;
import unnamed.PurchaseEventBus;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {
    private Application app;

    /**
     * Runs before each test, so DataManager and the attribution setup are bound to that test's
     * fresh application before any activity is built.
     */
    @Before
    public void startAttribution() {
        app = RuntimeEnvironment.getApplication();
        DataManager.initialize(app);
        ALAppController.initTapstream(app);
    }

    /**
     * Counts every AlertDialog shown so far whose title equals the text, including dismissed ones,
     * because ShadowDialog keeps the whole list. A repeated reward therefore counts as two even if
     * the first dialog was already closed.
     */
    private static int hordeDialogs(String title) {
        int count = 0;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.AlertDialog
                    && title.equals(String.valueOf(shadowOf((android.app.AlertDialog) dialog).getTitle()))) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void newInviteeIsRewardedOnce() {
        PurchaseEventBus.getInstance().recordInvitee(new Invitee("friend-1"));
        ActivityController<ly.appt.monsterfy.MainActivity> home = Robolectric.buildActivity(ly.appt.monsterfy.MainActivity.class).setup();
        // The title is the horde string formatted with 1, for one new member, and the
        // notification's ticker must carry the same text.
        String title = app.getString(R.string.joined_your_horde, 1);
        Wait.until(() -> hordeDialogs(title) == 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(title, String.valueOf(notification.tickerText));
        // One invitee leaves the stored horde count at 2. The same value after the next poll shows
        // the count is not raised again.
        assertEquals(2, ALAppController.getSharedPreference().getInt("NUM_OF_HORDE_KEY", 0));

        // The next poll, a minute later, finds nobody new.
        Wait.step(Duration.ofMinutes(1).toMillis() + 1000);
        // A further second past the poll, so anything the poll triggers has run before the counts
        // are read: still one dialog and one notification.
        Wait.step(1000);
        assertEquals(1, hordeDialogs(title));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals(2, ALAppController.getSharedPreference().getInt("NUM_OF_HORDE_KEY", 0));
        home.pause();
    }

    /**
     * Counts ShadowLog entries tagged ALAppController whose message contains invite_conversion.
     */
    private static long conversionsLogged() {
        return ShadowLog.getLogsForTag("ALAppController").stream()
                .filter(log -> log.msg.contains("invite_conversion")).count();
    }

    @Test
    public void conversionIsLoggedOnceForA36CharacterSession() throws Exception {
        // The hit carries a u2u_session_id of exactly 36 characters and is queued before the home
        // screen is built.
        PurchaseEventBus.getInstance().recordHit(new JSONObject().put("u2u_session_id", "0123456789abcdef0123456789abcdef0123"));
        ActivityController<ly.appt.monsterfy.MainActivity> home = Robolectric.buildActivity(ly.appt.monsterfy.MainActivity.class).setup();
        Wait.until(() -> conversionsLogged() == 1);
        // A pause and resume gives the screen a second chance to log, yet the count must stay at
        // 1.
        home.pause().resume();
        Wait.step(1000);
        assertEquals(1, conversionsLogged());
        home.pause();
    }
}
