/*
 * Checks how MainActivity starts up. The splash fragment is shown first and is then replaced by
 * the photo list, and the engine files are unpacked, even when an earlier unpack could not write.
 */
package ly.appt;

import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.ContextWrapper;

import java.io.File;

import ly.appt.datamanager.DataManager;
import ly.appt.home.PhotoListFragment;
import ly.appt.home.SplashScreenFragment;
import ly.appt.monsterfy.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static Fragment shown(MainActivity activity) {
        // The screens are fragments placed in the activity's content view.
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void splashHandsOverToPhotoList() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity) instanceof SplashScreenFragment);
        Wait.until(() -> shown(activity) instanceof PhotoListFragment);
        // The first run unpacked the engine files.
        assertTrue(new File(DataManager.getBlazarPath(), "face_mesh.bin").exists());
    }

    @Test
    public void unpackThatFailedRunsAgainAtTheNextStart() throws Exception {
        // Storage that takes no file: the app's files folder stands where a plain file is.
        File full = new File(RuntimeEnvironment.getApplication().getCacheDir(), "full");
        full.createNewFile();
        // DataManager is pointed at the blocked folder before the activity starts, so the first
        // unpack fails.
        DataManager.initialize(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getFilesDir() {
                return full;
            }
        });

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Wait.until(() -> shown(activity) instanceof PhotoListFragment);
        // The file exists only if the unpack ran again after the blocked attempt.
        assertTrue(new File(DataManager.getBlazarPath(), "face_mesh.bin").exists());
    }
}
