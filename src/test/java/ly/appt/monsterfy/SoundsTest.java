/*
 * Checks which sound files the monster types play. Every data source given to Robolectric's
 * MediaPlayer is recorded, makeSound is called under a series of currentMonsterType values, and
 * the recording is compared in order with the expected raw resources. A second test writes an
 * effect file and checks that a model loaded from it reports the video sound of that look.
 */
package ly.appt.monsterfy;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import com.heavendevils.monster.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ly.appt.ALAppController;
import ly.appt.blazar.AppModelFactory;
import ly.appt.datamanager.DataManager;
import ly.appt.monsterfy.effects.Vampire;
import ly.appt.monsterfy.effects.Zombie0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the resource URI from the package name and the numeric id, so each expected entry
     * equals the data source the player receives.
     */
    private DataSource raw(int sound) {
        return DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + sound));
    }

    @Test
    public void makeSoundPlaysTheSoundOfTheCurrentMonsterType() {
        List<DataSource> played = new ArrayList<DataSource>();
        // Called once for each data source set on a player, so the list records sounds in play
        // order. The returned MediaInfo lets the player carry on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });

        // Calls and expected entries pair in order: ghost start gives ghost_puke00, devil start
        // gives devil_tongue00, and ghost 12 gives nothing. Zombie0 11 and 40 give forehead and
        // fire_breakc, wolf 17 gives wolf_revealb22050m, vampire 40 gives exp_morpha22050m, and
        // cyclops 40 gives frankify_creation_thunder. That makes eight calls and seven sounds.
        ALAppController.currentMonsterType = MonsterfyModel.GHOST / 10;
        MonsterfySoundEffects.makeSound(MonsterfySoundEffects.MONSTERIFY_PUKE_START_SE, false);
        ALAppController.currentMonsterType = MonsterfyModel.DEVIL / 10;
        MonsterfySoundEffects.makeSound(MonsterfySoundEffects.MONSTERIFY_PUKE_START_SE, false);
        // No table of the ghost type maps id 12.
        ALAppController.currentMonsterType = MonsterfyModel.GHOST / 10;
        MonsterfySoundEffects.makeSound(12, false);
        // Each type's own table decides; none is overwritten by the tables of the types after it.
        ALAppController.currentMonsterType = MonsterfyModel.ZOMBIE0;
        MonsterfySoundEffects.makeSound(11, false);
        MonsterfySoundEffects.makeSound(40, false);
        ALAppController.currentMonsterType = MonsterfyModel.WOLF / 10;
        MonsterfySoundEffects.makeSound(17, false);
        ALAppController.currentMonsterType = MonsterfyModel.VAMPIRE / 10;
        MonsterfySoundEffects.makeSound(40, false);
        ALAppController.currentMonsterType = MonsterfyModel.CYCLOPS / 10;
        MonsterfySoundEffects.makeSound(40, false);

        // Comparing whole lists also checks that no other sound was played.
        assertEquals(Arrays.asList(raw(R.raw.monsterify_ghost_puke00), raw(R.raw.monsterify_devil_tongue00),
                raw(R.raw.zombify_forehead), raw(R.raw.zombify_fire_breakc), raw(R.raw.wolf_revealb22050m),
                raw(R.raw.exp_morpha22050m), raw(R.raw.frankify_creation_thunder)), played);
    }

    @Test
    public void videoSoundIsTheOneOfTheLoadedLook() throws Exception {
        File photo = new File(app.getFilesDir(), "photo");
        photo.mkdirs();
        // The same effect file is overwritten between loads, so each load reads the look written
        // just before it.
        new MonsterfyEffectFile(new Zombie0(), MonsterfyModel.ZOMBIE0).writeFile(photo + "/effect");
        assertEquals(DataManager.getBlazarPath() + "videosound/zombify_reveala.mp4",
                AppModelFactory.load(app, photo.toString()).getVideoSoundPath(60));
        new MonsterfyEffectFile(new Vampire(), MonsterfyModel.VAMPIRE).writeFile(photo + "/effect");
        assertEquals(DataManager.getBlazarPath() + "videosound/growla22050m.mp4",
                AppModelFactory.load(app, photo.toString()).getVideoSoundPath(21));
    }
}
