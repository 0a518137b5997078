/*
 * Saves the chosen effect plus an int monster effect value to a file with Java serialization.
 * writeFile stores the Effect object and then the int, and read takes them back in that same
 * order. A missing or unreadable file falls back to a default built from the first factory effect,
 * which is written back to disk.
 */
package ly.appt.monsterfy;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import ly.appt.blazar.EffectFile;
import ly.appt.model.Effect;

class MonsterfyEffectFile extends EffectFile {
    protected int monster_effect;

    MonsterfyEffectFile(Effect effect, int monsterEffect) {
        super(effect, true);
        this.monster_effect = monsterEffect;
    }

    @Override
    public void writeFile(final String file_name) {
        // An existing file is removed before writing. Write errors are only logged, so the file
        // may be left partial or absent.
        File file = new File(file_name);
        if(file.exists()) {
            file.delete();
        }

        ObjectOutputStream fout = null;
        try {
            fout = new ObjectOutputStream(new FileOutputStream(file));
            fout.writeObject(effect);
            fout.writeInt(monster_effect);
            fout.flush();
        }
        catch (Exception e) {
            Log.e("MonsterfyEffectFile", "Could not record effect", e);
        }
        finally {
            if(fout != null) {
                try {
                    fout.close();
                }
                catch (Exception e) {
                    Log.e("MonsterfyEffectFile", "Could not close ObjectOutputStream", e);
                }
            }
        }
    }

    private static MonsterfyEffectFile createDefaultEffectFile(final String filename) {
        // Uses the first effect from MonsterfyEffectFactory with the value 400, then saves it so
        // the next read finds a file.
        MonsterfyEffectFile def = new MonsterfyEffectFile(MonsterfyEffectFactory.getEffects()[0], 400);
        def.writeFile(filename);
        return def;
    }

    /**
     * Returns a constructed instance whenever it completes normally.
     */
    public static MonsterfyEffectFile read(final String filename) {
        File file = new File(filename);
        MonsterfyEffectFile ret = null;
        if(file.exists()) {
            // Reading the object from a file
            FileInputStream fileIn = null;
            try {
                fileIn = new FileInputStream(file);
                ObjectInputStream in = new ObjectInputStream(fileIn);
                // Java evaluates arguments left to right, so the object is read before the int,
                // matching writeFile.
                ret = new MonsterfyEffectFile((Effect) in.readObject(), in.readInt());
            }
            catch (Exception e) {
                Log.e("MonsterfyEffectFile", "Could not read effect file", e);
                // An unreadable or mismatched file is overwritten with the default.
                ret = MonsterfyEffectFile.createDefaultEffectFile(filename);
            }
            finally {
                if (fileIn != null) {
                    try {
                        fileIn.close();
                    }
                    catch (Exception e) {
                        Log.e("MonsterfyEffectFile", "Could not close FileInputStream", e);
                    }
                }
            }
        }
        else {
            Log.i("MonsterfyEffectFile", "Could not find an effect file. Setting defaults.");
            ret = MonsterfyEffectFile.createDefaultEffectFile(filename);
        }

        return ret;
    }
}
