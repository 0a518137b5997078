/*
 * Plays sound resources on up to NUM_PLAYER independent MediaPlayer slots held in a process-wide
 * static array, and can build a subclass chosen by a string resource. Playing into a slot first
 * releases whatever player it held, so each index carries at most one sound. stopSound stops one
 * slot or all of them.
 */
package ly.appt;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.heavendevils.monster.R;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class SoundEffects {

    public static final int NUM_PLAYER = 200;
    static MediaPlayer[] mediaPlayer = new MediaPlayer[NUM_PLAYER];

    public static void playSound(Context context, int resource, int mediaPlayerIndex, boolean loopSound) {
        // Builds an android.resource URI from the package name and the resource id, which
        // MediaPlayer opens through the Context.
        Uri mediaPath = Uri.parse("android.resource://" + context.getPackageName() + "/" + resource);
        // mediaPlayerIndex must be between 0 and NUM_PLAYER - 1. The old player is released before
        // the slot is reused.
        if (mediaPlayer[mediaPlayerIndex] != null) {
            mediaPlayer[mediaPlayerIndex].release();
            mediaPlayer[mediaPlayerIndex] = null;
        }
        mediaPlayer[mediaPlayerIndex] = new MediaPlayer();

        if (mediaPlayer[mediaPlayerIndex] != null) {
            mediaPlayer[mediaPlayerIndex].setLooping(loopSound);
            try {
                mediaPlayer[mediaPlayerIndex].setDataSource(context, mediaPath);
                // prepare is synchronous, so the sound is loaded on the calling thread before
                // start.
                mediaPlayer[mediaPlayerIndex].prepare();
                mediaPlayer[mediaPlayerIndex].start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                mediaPlayer[mediaPlayerIndex].stop();
            } catch (SecurityException e) {
                e.printStackTrace();
                mediaPlayer[mediaPlayerIndex].stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mediaPlayer[mediaPlayerIndex].stop();
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer[mediaPlayerIndex].stop();
            }
        }
    }

    public static void stopSound() {
        for (int i = 0; i < NUM_PLAYER; i++) {
            stopSound(i);
        }
    }

    public static void stopSound(int mediaPlayerIndex) {
        // Any exception from stop is swallowed, so stopping every slot carries on past a failing
        // one.
        if (mediaPlayer[mediaPlayerIndex] != null) {
            try {
                mediaPlayer[mediaPlayerIndex].stop();
            } catch (Exception e1) {

            }
        }
    }

    /**
     * The string resource must hold a fully qualified class name.
     */
    private static Class<?> getModelImplementation(Context context) throws ClassNotFoundException {
        return Class.forName(context.getResources().getString(R.string.soundeffect_implementation));
    }

    /**
     * The named class must be SoundEffects or a subclass with a public constructor taking a
     * Context. Otherwise one of the declared reflection exceptions or a ClassCastException is
     * thrown.
     */
    public static SoundEffects create(Context context) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        return (SoundEffects) getModelImplementation(context).getConstructor(Context.class).newInstance(context);
    }

    /**
     * Empty here; a class loaded through create can override these.
     */
    public void playLaunchSound() {
    }

    public void stopLaunchSound() {
    }
}
