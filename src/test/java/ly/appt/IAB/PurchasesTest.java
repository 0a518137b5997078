/*
 * Checks the purchase path against a store that answers unpaid by default. A purchase through
 * IABSupport must end in the error callback and record nothing. Once the store is set to answer
 * bought, buying through the effects screen must thank the user, store the SKU's flag and make the
 * effect count as purchased.
 */
package ly.appt.IAB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.io.File;

import ly.appt.ALAppController;
import ly.appt.Wait;
import ly.appt.datamanager.DataManager;
import ly.appt.IAB.util.IabHelper;
import ly.appt.monsterfy.effects.Robot;
import ly.appt.newphoto.NewPhotoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {

    @After
    public void unpaid() {
        // Resets the store's answer so later tests start unpaid, even if this test fails partway.
        IabHelper.answerBoughtForTest(false);
    }

    @Test
    public void purchaseFlowEndsUnpaidUnlessTheStoreAnswersBought() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DataManager.initialize(app);
        // A saved-photo folder gives NewPhotoActivity an image to load through the load_image
        // extra.
        File saved = new File(DataManager.getImagesPath(), "2026-03-01_10-00-00_44");
        saved.mkdirs();
        Intent intent = new Intent(app, NewPhotoActivity.class).putExtra("load_image", saved.toString());
        NewPhotoActivity activity = Robolectric.buildActivity(NewPhotoActivity.class, intent).setup().get();
        // The effects fragment needs its model before purchases can go through it.
        Wait.until(() -> activity.mEffectsFragment.getModel() != null);

        IABSupport iab = IABSupport.getInstance();
        Robot robot = new Robot();
        assertFalse(iab.isPurchased(robot));
        final String[] outcome = {null};
        iab.purchaseEffect(activity, robot, new IABSupportCallback() {
            @Override
            public void success() {
                outcome[0] = "success";
            }

            @Override
            public void restore() {
                outcome[0] = "restore";
            }

            @Override
            public void error() {
                outcome[0] = "error";
            }
        });
        // Checked right after the call, so the callback must have run before purchaseEffect
        // returned.
        assertEquals("error", outcome[0]);
        assertFalse(ALAppController.didPurchase());

        IabHelper.answerBoughtForTest(true);
        activity.mEffectsFragment.purchaseEffect(robot);
        assertEquals("Thank you!", ShadowToast.getTextOfLatestToast());
        assertTrue(ALAppController.getSharedPreference().getBoolean(robot.getSKU(), false));
        assertTrue(ALAppController.didPurchase());
        assertTrue(iab.isPurchased(robot));
    }
}
