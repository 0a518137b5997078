package ly.appt.monsterfy;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import com.heavendevils.monster.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ly.appt.ALAppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private DataSource raw(int sound) {
        return DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + sound));
    }

    @Test
    public void makeSoundPlaysTheSoundOfTheCurrentMonsterType() {
        List<DataSource> played = new ArrayList<DataSource>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });

        ALAppController.currentMonsterType = MonsterfyModel.GHOST / 10;
        MonsterfySoundEffects.makeSound(MonsterfySoundEffects.MONSTERIFY_PUKE_START_SE, false);
        ALAppController.currentMonsterType = MonsterfyModel.DEVIL / 10;
        MonsterfySoundEffects.makeSound(MonsterfySoundEffects.MONSTERIFY_PUKE_START_SE, false);
        // No table of the ghost type maps id 12.
        ALAppController.currentMonsterType = MonsterfyModel.GHOST / 10;
        MonsterfySoundEffects.makeSound(12, false);

        assertEquals(Arrays.asList(raw(R.raw.monsterify_ghost_puke00), raw(R.raw.monsterify_devil_tongue00)), played);
    }
}
